package rallemex.iccube.builder.ux.meta.dimension.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.model.UxSchemaInfoReadI;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create dimension wizard: the type of the dimension, then its settings (a multi-level
 * dimension is created from one table with a single hierarchy, the other types are edited
 * directly).
 */
public class UxBuilderCreateDimensionWizard extends UxBuilderWizard {

    /**
     * How the created dimensions are linked to the existing measure groups.
     */
    public enum WizardCreatedDimStatusEnum {
        /**
         * Linked explicitly as not mapped: the measure groups stay valid until the links are set.
         */
        CREATED_AS_NOT_MAPPED_LINK,
    }

    /**
     * The title of the use case for the step and the dimension being created (null: unchanged).
     */
    @FunctionalInterface
    public interface UseCaseTitle {
        @Nullable
        String create(int activeStep, IOlapBuilderDimensionDef dimension);
    }

    public static final String STEP_TYPE = "wizard.createDimension.type";

    public static final String STEP_SETTINGS = "wizard.createDimension.settings";

    public UxBuilderCreateDimensionWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        super(props, steps);
    }

    public static UxBuilderCreateDimensionWizard create() {
        return new UxBuilderCreateDimensionWizard(null, List.of(new UxBuilderWizardStep(STEP_TYPE, new UxBuilderDimensionTypeSelectorForm(), null).withAutoNext(true)));
    }

    private IOlapBuilderDimensionDef newDimension() {
        final Object form = getModel(STEP_TYPE);
        final String type = form instanceof UxBuilderDimensionTypeSelectorForm selector ? selector.getType() : null;
        if (type == null) {
            throw new IllegalArgumentException("missing dimension type");
        }
        try {
            final Class<?> clazz = Class.forName(type);
            if (!IOlapBuilderDimensionDef.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("not a dimension type [" + type + "]");
            }
            return (IOlapBuilderDimensionDef) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("unknown dimension type [" + type + "]", ex);
        }
    }

    public UxBuilderWizardValidation validate(OlapRuntimeContext context, UxBabylonService babylon, UxSchemaInfoReadI info, int activeStep, UseCaseTitle title) {
        if (activeStep != 0) {
            return new UxBuilderWizardValidation(activeStep, getSteps());
        }
        final IOlapBuilderDimensionDef dimension = newDimension();
        final List<UxBuilderWizardStep> steps = new ArrayList<>();
        steps.add(getSteps().get(0));
        final Object settings = dimension instanceof OlapBuilderMultiLevelDimension ? new UxBuilderSingleHierarchy() : dimension;
        steps.add(new UxBuilderWizardStep(STEP_SETTINGS, settings, new UxModelPropertyFilter(new ArrayList<>(), true)));
        setSteps(steps);
        return new UxBuilderWizardValidation(activeStep, steps, title.create(activeStep, dimension));
    }

    /**
     * The dimensions created from the settings step.
     */
    public List<IOlapBuilderNamedDef> getModelFromUi(UxSchemaInfoReadI info, UxBabylonService babylon) {
        final List<IOlapBuilderNamedDef> created = new ArrayList<>();
        final Object settings = getModel(STEP_SETTINGS);
        if (settings instanceof UxBuilderSingleHierarchy single) {
            created.add(single.createDimension());
        } else if (settings instanceof UxBuilderSingleHierarchyMultiTables multi) {
            created.addAll(multi.createDimensions(info));
        } else if (settings instanceof IOlapBuilderDimensionDef dimension) {
            created.add(dimension);
        }
        return created;
    }

    public WizardCreatedDimStatusEnum getCreatedDimStatus() {
        return WizardCreatedDimStatusEnum.CREATED_AS_NOT_MAPPED_LINK;
    }
}
