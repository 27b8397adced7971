package rallemex.iccube.builder.ux.meta.common.wizard;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The result of the validation of a wizard step: the step now active and the steps (possibly new
 * ones following the choices made), with the title of the use case when it changes.
 */
public class UxBuilderWizardValidation {

    private final int activeStep;

    private final List<UxBuilderWizardStep> steps;

    @Nullable
    private final String useCaseTitle;

    public UxBuilderWizardValidation(int activeStep, List<UxBuilderWizardStep> steps) {
        this(activeStep, steps, null);
    }

    public UxBuilderWizardValidation(int activeStep, List<UxBuilderWizardStep> steps, @Nullable String useCaseTitle) {
        this.activeStep = activeStep;
        this.steps = steps;
        this.useCaseTitle = useCaseTitle;
    }

    public int getActiveStep() {
        return activeStep;
    }

    public List<UxBuilderWizardStep> getSteps() {
        return steps;
    }

    @Nullable
    public String getUseCaseTitle() {
        return useCaseTitle;
    }
}
