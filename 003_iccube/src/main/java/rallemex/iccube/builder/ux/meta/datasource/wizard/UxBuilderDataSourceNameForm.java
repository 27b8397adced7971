package rallemex.iccube.builder.ux.meta.datasource.wizard;

public class UxBuilderDataSourceNameForm {
}
