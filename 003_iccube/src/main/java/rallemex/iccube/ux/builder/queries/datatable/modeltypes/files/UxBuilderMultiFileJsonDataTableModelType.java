/*
 * Declares the form for JSON tables read from several files. It adds a file filter string and two
 * booleans, file-name sorting and adding the file name, in the props group ahead of the shared
 * JSON fields.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.json.OlapBuilderMultiFileJsonDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMultiFileJsonDataTableModelType extends UxBuilderBaseJsonDataTableModelType<OlapBuilderMultiFileJsonDataTable> {
    protected UxBuilderMultiFileJsonDataTableModelType() {
        super("dataTableMultiFileJson", OlapBuilderMultiFileJsonDataTable.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderMultiFileJsonDataTable model) {
        // These three fields are added before super, so they come before JSON_ROOT and the other
        // fields that additionalFields adds.
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderMultiFileJsonDataTable.FILEFILTER,
                UxFieldTypes.STRING,
                true,
                false,
                false);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderMultiFileJsonDataTable.FILE_NAME_SORTED,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderMultiFileJsonDataTable.ADDFILENAME,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);

        // Super reaches additionalFields, which adds the shared JSON root, matcher, encoding, row
        // limit and prototype fields.
        super.addRegularProperties(context, modelOwner, model);
    }
}
