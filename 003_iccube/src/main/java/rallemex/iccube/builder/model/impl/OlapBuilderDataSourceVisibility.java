package rallemex.iccube.builder.model.impl;

/**
 * Whether a data source is visible to the reporting (SQL queries of widgets).
 */
public enum OlapBuilderDataSourceVisibility {
    SCHEMA,
    REPORTING,
}
