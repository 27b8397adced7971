/*
 * Extends the line-based table descriptor for file-backed tables. Its only change is to add a
 * FILE_ENCODING property in the props group right after the file-name properties inherited from
 * the line descriptor.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.OlapBuilderBaseFileDataTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.lines.UxBuilderLineDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

public abstract class UxBuilderBaseFileDataTableModelType<DT extends OlapBuilderBaseFileDataTable> extends UxBuilderLineDataTableModelType<DT> {
    protected UxBuilderBaseFileDataTableModelType(String persistentId, Class<DT> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void addFileNameProperties(UxQueryContext context) {
        // The inherited file-name fields are added first, so the encoding comes after them.
        super.addFileNameProperties(context);

        addProperty(context,
                GROUP_PROPS,
                OlapBuilderBaseFileDataTable.FILE_ENCODING,
                UxFieldTypes.STRING,
                true,
                false,
                true);
    }
}
