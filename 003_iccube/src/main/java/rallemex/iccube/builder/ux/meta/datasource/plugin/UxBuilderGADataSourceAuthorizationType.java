package rallemex.iccube.builder.ux.meta.datasource.plugin;

public class UxBuilderGADataSourceAuthorizationType {
}
