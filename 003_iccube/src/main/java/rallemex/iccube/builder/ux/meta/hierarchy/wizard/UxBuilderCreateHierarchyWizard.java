package rallemex.iccube.builder.ux.meta.hierarchy.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseWithAllHierarchy;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create hierarchy wizard of the dimensions mixing hierarchy types (advanced dimensions): the
 * type of the hierarchy, then its settings. The other dimensions create their hierarchy without
 * a wizard.
 */
public class UxBuilderCreateHierarchyWizard extends UxBuilderWizard {

    public static final String PROP_DIMENSION_NAME = "dimensionName";

    public static final String STEP_TYPE = "wizard.createHierarchy.type";

    public static final String STEP_SETTINGS = "wizard.createHierarchy.settings";

    public UxBuilderCreateHierarchyWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        super(props, steps);
    }

    /**
     * The wizard for the dimension, null when its hierarchies are created without a wizard.
     */
    @Nullable
    public static UxBuilderCreateHierarchyWizard create(IOlapBuilderDimensionDef<?> dimension) {
        if (!(dimension instanceof OlapBuilderAdvancedDimension)) {
            return null;
        }
        final UxBuilderWizardProps props = new UxBuilderWizardProps().withUuidProperty(PROP_DIMENSION_NAME, new UxBuilderWizardUuidProp(dimension.getUUID(), dimension.getName()));
        return new UxBuilderCreateHierarchyWizard(props, List.of(new UxBuilderWizardStep(STEP_TYPE, new UxBuilderAdvancedHierarchyTypeSelectorForm(), null).withAutoNext(true)));
    }

    @Nullable
    public UxBuilderWizardUuidProp getDimensionName() {
        return getProps() != null ? getProps().getUuidProperty(PROP_DIMENSION_NAME) : null;
    }

    public UxBuilderWizardValidation validate(OlapRuntimeContext context, int activeStep) {
        if (activeStep != 0) {
            return new UxBuilderWizardValidation(activeStep, getSteps());
        }
        final Object form = getModel(STEP_TYPE);
        final String type = form instanceof UxBuilderAdvancedHierarchyTypeSelectorForm selector ? selector.getType() : null;
        final IOlapBuilderHierarchyDef hierarchy;
        try {
            final Class<? extends IOlapBuilderHierarchyDef> clazz = Class.forName(String.valueOf(type), false, UxBuilderCreateHierarchyWizard.class.getClassLoader()).asSubclass(IOlapBuilderHierarchyDef.class);
            hierarchy = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new IllegalArgumentException("unknown hierarchy type [" + type + "]", ex);
        }
        if (hierarchy instanceof OlapBuilderBaseWithAllHierarchy withAll) {
            withAll.setHasAllLevel(true);
        }
        final List<UxBuilderWizardStep> steps = new ArrayList<>();
        steps.add(getSteps().get(0));
        steps.add(new UxBuilderWizardStep(STEP_SETTINGS, hierarchy, new UxModelPropertyFilter(new ArrayList<>(), true)));
        setSteps(steps);
        return new UxBuilderWizardValidation(activeStep, steps);
    }

    @Nullable
    public IOlapBuilderHierarchyDef getHierarchyFromUI() {
        for (UxBuilderWizardStep step : getSteps()) {
            if (step.getModel() instanceof IOlapBuilderHierarchyDef hierarchy) {
                return hierarchy;
            }
        }
        return null;
    }
}
