/*
 * Extends the line-file table form for HTTP sources by adding a URL_PATH string field in the props
 * group ahead of the inherited file-name and encoding fields.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.OlapBuilderHttpFileLineDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public class UxBuilderHttpFileLineDataTableModelType extends UxBuilderFileLineDataTableModelType<OlapBuilderHttpFileLineDataTable> {
    protected UxBuilderHttpFileLineDataTableModelType() {
        super("dataTableHTTPFileLine", OlapBuilderHttpFileLineDataTable.class);
    }

    @Override
    protected void addFileNameProperties(UxQueryContext context) {
        // Adding URL_PATH before calling super puts it first among the file-name fields.
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderHttpFileLineDataTable.URL_PATH,
                UxFieldTypes.STRING,
                true,
                false,
                true);

        super.addFileNameProperties(context);
    }
}
