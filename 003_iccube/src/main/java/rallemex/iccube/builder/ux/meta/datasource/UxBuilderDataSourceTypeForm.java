package rallemex.iccube.builder.ux.meta.datasource;

public class UxBuilderDataSourceTypeForm {
}
