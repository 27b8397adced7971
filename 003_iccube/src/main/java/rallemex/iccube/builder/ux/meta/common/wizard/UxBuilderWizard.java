package rallemex.iccube.builder.ux.meta.common.wizard;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A wizard: its properties and its steps (each step editing a model).
 */
public abstract class UxBuilderWizard {

    @Nullable
    private final UxBuilderWizardProps props;

    private List<UxBuilderWizardStep> steps;

    protected UxBuilderWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        this.props = props;
        this.steps = new ArrayList<>(steps);
    }

    @Nullable
    public UxBuilderWizardProps getProps() {
        return props;
    }

    public List<UxBuilderWizardStep> getSteps() {
        return steps;
    }

    public void setSteps(List<UxBuilderWizardStep> steps) {
        this.steps = new ArrayList<>(steps);
    }

    /**
     * The model of the step of that id (null when no such step or no model).
     */
    @Nullable
    protected Object getModel(String stepId) {
        for (UxBuilderWizardStep step : steps) {
            if (step.getId().equals(stepId)) {
                return step.getModel();
            }
        }
        return null;
    }

    /**
     * The model of the step at that position (null when none).
     */
    @Nullable
    protected Object getModel(int index) {
        return index >= 0 && index < steps.size() ? steps.get(index).getModel() : null;
    }
}
