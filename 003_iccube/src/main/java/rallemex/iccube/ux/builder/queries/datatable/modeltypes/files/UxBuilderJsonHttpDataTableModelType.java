/*
 * Binds the JSON table form to HTTP JSON tables, using the same generic pattern as the file JSON
 * type. It puts a URL_PATH string field in the props group ahead of the shared JSON fields.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.json.OlapBuilderBaseJsonDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderHttpJsonDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public class UxBuilderJsonHttpDataTableModelType<DT extends OlapBuilderHttpJsonDataTable> extends UxBuilderBaseJsonDataTableModelType<DT> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected UxBuilderJsonHttpDataTableModelType() {
        this("dataTableHttpJson", (Class<DT>) (Class) OlapBuilderHttpJsonDataTable.class);
    }

    protected UxBuilderJsonHttpDataTableModelType(String persistentId, Class<DT> clazz) {
        super(persistentId, clazz);
    }

    @Override
    protected void additionalFields(UxQueryContext context) {
        // URL_PATH is taken from the base JSON table class, and adding it before super puts it
        // ahead of JSON_ROOT and the other shared fields.
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderBaseJsonDataTable.URL_PATH,
                UxFieldTypes.STRING,
                true,
                false,
                false);

        super.additionalFields(context);
    }
}
