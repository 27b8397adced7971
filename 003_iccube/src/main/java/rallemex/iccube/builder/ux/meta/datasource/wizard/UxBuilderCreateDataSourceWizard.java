package rallemex.iccube.builder.ux.meta.datasource.wizard;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeForm;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create data source wizard: the type of the data source, then the steps of that type (see
 * UxBuilderCreateTypedDataSourceWizard).
 */
public class UxBuilderCreateDataSourceWizard extends UxBuilderWizard {

    public static final String STEP_TYPE = "wizard.createDataSource.type";

    public UxBuilderCreateDataSourceWizard() {
        this(null, List.of(new UxBuilderWizardStep(STEP_TYPE, new UxBuilderDataSourceTypeForm(), null).withAutoNext(true)));
    }

    public UxBuilderCreateDataSourceWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        super(props, steps);
    }

    @Nullable
    public String getDataSourceTypeName() {
        final Object form = getModel(STEP_TYPE);
        return form instanceof UxBuilderDataSourceTypeForm typeForm ? typeForm.getType() : null;
    }

    /**
     * The position of the first step of the typed wizard.
     */
    public int getTypedWizardStepsOffset() {
        return 1;
    }

    public List<UxBuilderWizardStep> getTypedWizardSteps() {
        final List<UxBuilderWizardStep> steps = getSteps();
        return new ArrayList<>(steps.subList(Math.min(getTypedWizardStepsOffset(), steps.size()), steps.size()));
    }
}
