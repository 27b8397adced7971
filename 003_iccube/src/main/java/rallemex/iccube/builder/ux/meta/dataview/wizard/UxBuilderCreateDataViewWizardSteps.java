package rallemex.iccube.builder.ux.meta.dataview.wizard;

public class UxBuilderCreateDataViewWizardSteps {
}
