/*
 * Declares the CSV table form by replacing the column-properties hook of the file descriptor with
 * five CSV parsing fields: separator, quote character and escape as strings, and strict quotes and
 * leading-whitespace handling as booleans. The file-name and encoding fields are inherited
 * unchanged. The generic parameter lets the HTTP CSV type reuse this class with a narrower table
 * class.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public class UxBuilderCSVDataTableModelType<DT extends OlapBuilderCSVDataTable> extends UxBuilderBaseFileDataTableModelType<DT> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected UxBuilderCSVDataTableModelType() {
        this("dataTableCSV", (Class<DT>) (Class) OlapBuilderCSVDataTable.class);
    }

    protected UxBuilderCSVDataTableModelType(String persistentId, Class<DT> clazz) {
        super(persistentId, clazz);
    }

    @Override
    protected void addColumnsProperties(UxQueryContext context) {
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderCSVDataTable.SEPARATOR,
                UxFieldTypes.STRING,
                true,
                false,
                true);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderCSVDataTable.QUOTE_CHAR,
                UxFieldTypes.STRING,
                true,
                false,
                true);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderCSVDataTable.ESCAPE,
                UxFieldTypes.STRING,
                true,
                false,
                true);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderCSVDataTable.STRICT_QUOTES,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderCSVDataTable.IGNORE_LEADING_WHITESPACE,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);
    }
}
