package rallemex.iccube.builder.ux.meta.datasource;

/**
 * The groups of data source types (the name is the translation key).
 */
public enum UxBuilderDataSourceTypeGroupId {
    dataSourceGroupDatabases,
    dataSourceGroupFiles,
    dataSourceGroupOthers,
}
