package rallemex.iccube.builder.errors;

import rallemex.iccube.exception.OlapErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * Errors of the schema definitions (builder). Each value is PREFIX plus the constant's name and is
 * the key of the message in the OlapBuilderErrorCode resource bundle.
 */
public class OlapBuilderErrorCode extends OlapErrorCode {

    public static final String PREFIX = "BUILDER_";

    public static final OlapBuilderErrorCode UNEXPECTED_ERROR = new OlapBuilderErrorCode(PREFIX + "UNEXPECTED_ERROR");
    public static final OlapBuilderErrorCode IO_ERROR = new OlapBuilderErrorCode(PREFIX + "IO_ERROR");
    public static final OlapBuilderErrorCode FIELD_IS_EMPTY = new OlapBuilderErrorCode(PREFIX + "FIELD_IS_EMPTY");
    public static final OlapBuilderErrorCode SCHEMA_NAME_INVALID = new OlapBuilderErrorCode(PREFIX + "SCHEMA_NAME_INVALID");
    public static final OlapBuilderErrorCode DATASOURCE_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "DATASOURCE_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode DATASOURCE_NOT_AVAILABLE = new OlapBuilderErrorCode(PREFIX + "DATASOURCE_NOT_AVAILABLE");
    public static final OlapBuilderErrorCode DATASOURCE_CONNECTION_ERROR = new OlapBuilderErrorCode(PREFIX + "DATASOURCE_CONNECTION_ERROR");
    public static final OlapBuilderErrorCode DATASOURCE_READ_ERROR = new OlapBuilderErrorCode(PREFIX + "DATASOURCE_READ_ERROR");
    public static final OlapBuilderErrorCode TABLE_NOT_FOUND = new OlapBuilderErrorCode(PREFIX + "TABLE_NOT_FOUND");
    public static final OlapBuilderErrorCode TABLE_MISSING = new OlapBuilderErrorCode(PREFIX + "TABLE_MISSING");
    public static final OlapBuilderErrorCode COLUMN_NOT_FOUND = new OlapBuilderErrorCode(PREFIX + "COLUMN_NOT_FOUND");
    public static final OlapBuilderErrorCode DATATABLE_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "DATATABLE_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode DATA_VIEW_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "DATA_VIEW_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode DATA_VIEW_CYCLE = new OlapBuilderErrorCode(PREFIX + "DATA_VIEW_CYCLE");
    public static final OlapBuilderErrorCode JAVA_VIEW_ERROR = new OlapBuilderErrorCode(PREFIX + "JAVA_VIEW_ERROR");
    public static final OlapBuilderErrorCode DIMENSION_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "DIMENSION_DUPLICATED");
    public static final OlapBuilderErrorCode HIERARCHY_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "HIERARCHY_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode LEVEL_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "LEVEL_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode CUBE_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "CUBE_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode FACTS_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "FACTS_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode CUBE_FACT_MEASURE_MANDATORY = new OlapBuilderErrorCode(PREFIX + "CUBE_FACT_MEASURE_MANDATORY");
    public static final OlapBuilderErrorCode CUBE_FACT_MEASURE_GROUP_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "CUBE_FACT_MEASURE_GROUP_DUPLICATED");
    public static final OlapBuilderErrorCode CUBE_MEASURE_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "CUBE_MEASURE_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode PERSPECTIVE_NAME_DUPLICATED = new OlapBuilderErrorCode(PREFIX + "PERSPECTIVE_NAME_DUPLICATED");
    public static final OlapBuilderErrorCode FACT_LINKS_TYPE_MISMATCH = new OlapBuilderErrorCode(PREFIX + "FACT_LINKS_TYPE_MISMATCH");
    public static final OlapBuilderErrorCode FACT_LINKS_TYPE_ON_ERROR = new OlapBuilderErrorCode(PREFIX + "FACT_LINKS_TYPE_ON_ERROR");

    private static final long serialVersionUID = -3015724309264725471L;

    protected OlapBuilderErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.builder.errors.OlapBuilderErrorCode") String value) {
        super(value);
    }
}
