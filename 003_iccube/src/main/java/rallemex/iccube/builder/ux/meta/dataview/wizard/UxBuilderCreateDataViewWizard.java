package rallemex.iccube.builder.ux.meta.dataview.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create data view wizard: the type of the view, then its settings.
 */
public class UxBuilderCreateDataViewWizard extends UxBuilderWizard {

    public UxBuilderCreateDataViewWizard(List<UxBuilderWizardStep> steps) {
        super(null, steps);
    }

    public static UxBuilderCreateDataViewWizard create() {
        return new UxBuilderCreateDataViewWizard(List.of(UxBuilderCreateDataViewWizardSteps.createType()));
    }

    @Nullable
    public IOlapBuilderDataViewDef getCreatedViewFromUI() {
        for (UxBuilderWizardStep step : getSteps()) {
            if (step.getModel() instanceof IOlapBuilderDataViewDef view) {
                return view;
            }
        }
        return null;
    }
}
