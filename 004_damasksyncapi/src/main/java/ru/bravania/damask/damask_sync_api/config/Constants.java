/*
 * Shared names for a reserved entity, the system SQL schema, a schema-version setting and JSON
 * config paths.
 */
package ru.bravania.damask.damask_sync_api.config;

public class Constants {
    public static final String RESERVED_ENTITY_NAME = "__default__";
    /**
     * Same name as the first SQL schema CacheConfig registers.
     */
    public static final String SYSTEM_SCHEMA = "DAMASK";
    public static final String SETTING_DB_SCHEMA_VERSION = "db_schema_version";
    public static final String FILE_DB_VERSIONS = "config/versions.json";
    public static final String FILE_DATA_CLASSES = "config/data_classes.json";
}
