/*
 * Declares the line-file table form by taking the inherited column properties and appending one
 * boolean field, REMOVE_QUOTES, in the props group. Unlike the CSV type, it keeps what the parent
 * adds.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.OlapBuilderFileLineDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public class UxBuilderFileLineDataTableModelType<DT extends OlapBuilderFileLineDataTable> extends UxBuilderBaseFileDataTableModelType<DT> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected UxBuilderFileLineDataTableModelType() {
        this("dataTableFileLine", (Class<DT>) (Class) OlapBuilderFileLineDataTable.class);
    }

    protected UxBuilderFileLineDataTableModelType(String persistentId, Class<DT> clazz) {
        super(persistentId, clazz);
    }

    @Override
    protected void addColumnsProperties(UxQueryContext context) {
        // Calling super first puts REMOVE_QUOTES after the inherited column fields.
        super.addColumnsProperties(context);

        addProperty(context,
                GROUP_PROPS,
                OlapBuilderFileLineDataTable.REMOVE_QUOTES,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);
    }
}
