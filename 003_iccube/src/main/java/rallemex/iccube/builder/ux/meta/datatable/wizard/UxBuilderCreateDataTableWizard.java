package rallemex.iccube.builder.ux.meta.datatable.wizard;

public class UxBuilderCreateDataTableWizard {
}
