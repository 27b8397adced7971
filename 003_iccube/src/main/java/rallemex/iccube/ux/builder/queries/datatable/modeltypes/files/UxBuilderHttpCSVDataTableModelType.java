/*
 * Extends the CSV table form for HTTP sources by adding a URL_PATH string field in the props group
 * ahead of the inherited file-name and encoding fields.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.csv.OlapBuilderHttpCSVDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public class UxBuilderHttpCSVDataTableModelType extends UxBuilderCSVDataTableModelType<OlapBuilderHttpCSVDataTable> {
    protected UxBuilderHttpCSVDataTableModelType() {
        super("dataTableHTTP_CSV", OlapBuilderHttpCSVDataTable.class);
    }

    @Override
    protected void addFileNameProperties(UxQueryContext context) {
        // URL_PATH is added before super, so it comes before the inherited file-name fields and
        // FILE_ENCODING.
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderHttpCSVDataTable.URL_PATH,
                UxFieldTypes.STRING,
                true,
                false,
                true);

        super.addFileNameProperties(context);
    }
}
