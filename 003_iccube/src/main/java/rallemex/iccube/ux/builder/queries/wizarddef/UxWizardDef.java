/*
 * Rebuilds server-side wizard objects from the JSON state a client sends, and describes a wizard
 * for serialisation through its fields. Each public factory converts the optional props with
 * setupWizardPropsFromJson. It then turns the step definitions and per-step models into
 * UxBuilderWizardStep objects through setupWizardFromJson, which calls setupStepsFromJson before
 * attaching the models. The hierarchy factory differs: it needs props carrying a dimensionName,
 * resolves that dimension in the schema under the given lock, asks the dimension for the wizard
 * and only then sets the steps.
 */
package rallemex.iccube.ux.builder.queries.wizarddef;

import com.google.gson.Gson;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateDataTableWizard;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderCreateDataViewWizard;
import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderCreateDimensionWizard;
import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderCreateMeasureGroupWizard;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class UxWizardDef implements UxSerializable {
	/**
	 * A fresh random identifier is generated for every instance, so two definitions built from the
	 * same arguments still differ in id.
	 */
	private final String id = UUID.randomUUID().toString();

	private final String useCaseTitle;
	@Nullable
	private final UxBuilderWizardProps props;
	private final List<UxWizardDefStep> steps;
	private final UxWizardLastStep lastStep;
	@Nullable
	private final UxAction validate;

	/**
	 * Stores the arguments as given; props and validate may be null, and the steps list is kept by
	 * reference.
	 */
	public UxWizardDef(String useCaseTitle, UxBuilderWizardProps props, List<UxWizardDefStep> steps, UxWizardLastStep lastStep, @Nullable UxAction validate) {
		this.useCaseTitle = useCaseTitle;
		this.props = props;
		this.steps = steps;
		this.lastStep = lastStep;
		this.validate = validate;
	}


	/**
	 * Props and step state are converted independently; a null props value gives a wizard holding
	 * null props.
	 */
	public static UxBuilderCreateDataSourceWizard setupCreateDataSourceWizardFromJson(UxQueryContext context, @Nullable Object props,
			 int activeStep, Object stepDefs, Object stepModels) {
		UxBuilderWizardProps wProps = setupWizardPropsFromJson(props);
		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);
		return new UxBuilderCreateDataSourceWizard(wProps, steps);
	}

	public static UxBuilderCreateDataTableWizard setupCreateDataTableWizardFromJson(UxQueryContext context, @Nullable Object props,
			 int activeStep, Object stepDefs, Object stepModels) {
		UxBuilderWizardProps wProps = setupWizardPropsFromJson(props);
		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);
		return new UxBuilderCreateDataTableWizard(wProps, steps);
	}

	public static UxBuilderCreateDataViewWizard setupCreateDataViewWizardFromJson(UxQueryContext context, @Nullable Object props,
			 int activeStep, Object stepDefs, Object stepModels) {
		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);
		return new UxBuilderCreateDataViewWizard(steps);
	}

	public static UxBuilderCreateMeasureGroupWizard setupCreateMeasureGroupWizardFromJson(UxQueryContext context,
			@Nullable Object props, int activeStep, Object stepDefs, Object stepModels) {
		UxBuilderWizardProps wProps = setupWizardPropsFromJson(props);
		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);
		return new UxBuilderCreateMeasureGroupWizard(wProps, steps);
	}

	/**
	 * Order matters here. Props and dimensionName are checked first, and each failure raises
	 * UxQueryExpectedException with the hierarchy wizard error code. Steps are parsed only after
	 * the dimension has produced a wizard, so step JSON is not read when an earlier check fails.
	 */
	public static UxBuilderCreateHierarchyWizard setupCreateHierarchyWizardFromJson(UxQueryContext context,
			UxBuilderSchemaLock lock, UxBuilderSchema schema, @Nullable Object props, int activeStep, Object stepDefs, Object stepModels) {
		UxBuilderWizardProps wProps = setupWizardPropsFromJson(props);

		if (wProps == null) {
			throw new UxQueryExpectedException(UxErrorCode.BUILDER_HIERARCHY_WIZARD_ERROR, "missing props");
		}

		UxBuilderWizardUuidProp dimensionName = wProps.getUuidProperty("dimensionName");
		if (dimensionName == null) {
			throw new UxQueryExpectedException(UxErrorCode.BUILDER_HIERARCHY_WIZARD_ERROR, "missing props.dimensionName");
		}

		// The dimension name from props is wrapped into a unique name and resolved against the
		// schema using the caller's lock.
		IOlapBuilderDimensionDef dimension = schema.getExistingDimension(lock, UxBuilderDimensionUniqueName.create(dimensionName));
		UxBuilderCreateHierarchyWizard wizard = dimension.setupCreateHierarchyWizard();

		// A dimension that yields no wizard is reported as an expected error instead of continuing
		// with null.
		if (wizard == null) {
			throw new UxQueryExpectedException(UxErrorCode.BUILDER_HIERARCHY_WIZARD_ERROR, "could not create the wizard");
		}

		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);
		wizard.setSteps(steps);

		return wizard;
	}

	/**
	 * Unlike the hierarchy factory, a missing props value is allowed here and passed on as null.
	 */
	public static UxBuilderCreateDimensionWizard setupCreateDimensionWizardFromJson(UxQueryContext context,
			UxBuilderSchemaLock lock, UxBuilderSchema schema, @Nullable Object props, int activeStep,
			Object stepDefs, Object stepModels) {
		UxBuilderWizardProps wProps = setupWizardPropsFromJson(props);

		List<UxBuilderWizardStep> steps = setupWizardFromJson(context, activeStep, stepDefs, stepModels);

		return new UxBuilderCreateDimensionWizard(wProps, steps);
	}

	/**
	 * Round-trips the loosely typed props, for example a map decoded from the request, through
	 * JSON text. This lets the project's Gson configuration bind it to UxBuilderWizardProps. A
	 * null input returns null without touching Gson.
	 */
	@Nullable
	private static UxBuilderWizardProps setupWizardPropsFromJson(@Nullable Object props) {
		if (props == null) return null;

		Gson gson = UxJsonUtils.gson().create();
		String json = gson.toJson(props);
		UxBuilderWizardProps wProps = gson.fromJson(json, UxBuilderWizardProps.class);
		return wProps;
	}

	private static List<UxBuilderWizardStep> setupWizardFromJson(UxQueryContext context
			, int activeStep
			, Object stepDefs, Object stepModels) {
		// stepDefs must be a List and stepModels a Map; any other type fails these casts with
		// ClassCastException.
		List<UxBuilderWizardStep> steps = setupStepsFromJson(context, activeStep, (List<?>) stepDefs);

		Map<?, ?> jsonStepModels = (Map<?, ?>) stepModels;
		for (int idx = 0; idx < steps.size(); idx++) {
			// Models are keyed by the step index as a decimal string, so step 0 reads key "0", and
			// a missing key leaves that step without a model. The loop runs over the built steps,
			// so a model under key "4" is ignored when only three steps were built.
			Object jsonStepModel = jsonStepModels.get(String.valueOf(idx));
			if (jsonStepModel == null) continue;

			UxBuilderWizardStep step = steps.get(idx);

			UxModel stepModelUI = UxModel.fromJson(jsonStepModel);
			// The client model is converted into a server model limited to the properties the step
			// definition declared in modelProps.
			Object model = context.convertToServerModel(stepModelUI, step.getModelProps());

			step.setModel(model);
		}
		return steps;
	}

	private static List<UxBuilderWizardStep> setupStepsFromJson(UxQueryContext context, int activeStep, List<?> stepDefs) {
		// activeStep -1 means every defined step; otherwise the steps up to and including the
		// active one are built. For example, activeStep 2 with five definitions builds indices 0,
		// 1 and 2. An activeStep at or beyond the list size makes get throw
		// IndexOutOfBoundsException, and values below -1 build no steps.
		int stepCount = activeStep == -1 ? stepDefs.size() : activeStep + 1;
		List<UxBuilderWizardStep> steps = new ArrayList<>();
		for (int idx = 0; idx < stepCount; idx++) {
			Map<?, ?> stepDef = (Map<?, ?>) stepDefs.get(idx);

			// Each definition must be a map, and its id entry, if present, must be a String or the
			// cast fails.
			String id = (String) stepDef.get("id");

			UxModelPropertyFilter props = UxModelPropertyFilter.fromJson(stepDef.get("modelProps"));

			steps.add(new UxBuilderWizardStep(id, props));
		}
		return steps;
	}
}
