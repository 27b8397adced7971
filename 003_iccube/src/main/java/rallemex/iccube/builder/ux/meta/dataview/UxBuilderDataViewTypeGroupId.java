package rallemex.iccube.builder.ux.meta.dataview;

/**
 * The groups of data view types (the name is the translation key).
 */
public enum UxBuilderDataViewTypeGroupId {
    viewGroupSingleTable,
    viewGroupMultipleTables,
    viewGroupCode,
}
