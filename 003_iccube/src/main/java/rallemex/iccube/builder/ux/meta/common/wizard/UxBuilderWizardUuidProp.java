package rallemex.iccube.builder.ux.meta.common.wizard;

public class UxBuilderWizardUuidProp {
}
