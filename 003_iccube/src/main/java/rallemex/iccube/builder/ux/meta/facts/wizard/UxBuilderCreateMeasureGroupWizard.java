package rallemex.iccube.builder.ux.meta.facts.wizard;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.enums.OlapAggregationType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create measure group wizard: how the measures are set up, then the measure group (with the
 * AUTO setup, one SUM measure per numeric column of the facts table once the table is chosen).
 */
public class UxBuilderCreateMeasureGroupWizard extends UxBuilderWizard {

    public static final String PROP_CUBE_NAME = "cubeName";

    public static final String STEP_SETUP_TYPE = "wizard.createMeasureGroup.setupType";

    public static final String STEP_FACTS = "wizard.createMeasureGroup.facts";

    public UxBuilderCreateMeasureGroupWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        super(props, steps);
    }

    public static UxBuilderCreateMeasureGroupWizard create(@Nullable String cubeName) {
        final UxBuilderWizardProps props = new UxBuilderWizardProps();
        if (cubeName != null) {
            props.withProperty(PROP_CUBE_NAME, cubeName);
        }
        return new UxBuilderCreateMeasureGroupWizard(props, List.of(new UxBuilderWizardStep(STEP_SETUP_TYPE, new UxBuilderMeasureGroupSetupTypeForm(), null).withAutoNext(true)));
    }

    /**
     * Whether the measures are created from the columns of the facts table (AUTO setup).
     */
    public boolean isMeasureFast() {
        final Object form = getModel(STEP_SETUP_TYPE);
        return form instanceof UxBuilderMeasureGroupSetupTypeForm setup && setup.getSetupType() == UxBuilderMeasureGroupSetupType.AUTO;
    }

    @Nullable
    private String cubeName() {
        return getProps() != null ? getProps().getProperty(PROP_CUBE_NAME) : null;
    }

    public UxBuilderWizardValidation validate(OlapBuilderSchema schema, int activeStep) {
        final List<UxBuilderWizardStep> steps = new ArrayList<>(getSteps());
        if (activeStep == 0) {
            final OlapBuilderFacts<?> facts = new OlapBuilderFacts<>();
            facts.setCubeName(cubeName());
            steps.clear();
            steps.add(getSteps().get(0));
            steps.add(new UxBuilderWizardStep(STEP_FACTS, facts, new UxModelPropertyFilter(new ArrayList<>(), true)));
        } else if (isMeasureFast()) {
            for (UxBuilderWizardStep step : steps) {
                if (step.getModel() instanceof OlapBuilderFacts<?> facts && facts.getMeasures().isEmpty() && facts.getDataTableId() != null) {
                    final IOlapBuilderTabularDataDef table = schema.getTabularData(facts.getDataTableId());
                    if (table != null) {
                        for (IOlapBuilderDataColumnDef column : table.getSelectedColumns()) {
                            if (column.getType().isNumber()) {
                                facts.addOrUpdateMeasureForUx(new OlapBuilderMeasure(column.getName(), OlapAggregationType.SUM, column));
                            }
                        }
                    }
                }
            }
        }
        setSteps(steps);
        return new UxBuilderWizardValidation(activeStep, steps);
    }

    @Nullable
    public IOlapBuilderBaseFactsDef getCreatedMeasureGroupFromUI() {
        for (UxBuilderWizardStep step : getSteps()) {
            if (step.getModel() instanceof OlapBuilderFacts<?> facts) {
                if (facts.getCubeName() == null || facts.getCubeName().isBlank()) {
                    facts.setCubeName(cubeName());
                }
                return facts;
            }
        }
        return null;
    }
}
