/*
 * Defines the builder UI properties for a multi-file line data table. It extends the file-line
 * model type and adds to two of its hooks. The file-filter, file-name-sorted and add-file-name
 * options are registered before the parent's own file-name properties. The partitioning strategy
 * is registered after the parent's partitioning properties.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.OlapBuilderMultiFileLineDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMultiFileLineDataTableModelType extends UxBuilderFileLineDataTableModelType<OlapBuilderMultiFileLineDataTable> {

    protected UxBuilderMultiFileLineDataTableModelType() {
        // The string id and the model class go up to the parent constructor, which ties this type
        // to OlapBuilderMultiFileLineDataTable.
        super("dataTableMultiFileLine", OlapBuilderMultiFileLineDataTable.class);
    }

    @Override
    protected void addFileNameProperties(UxQueryContext context) {
        addProperty(context, "group.tableProps", OlapBuilderMultiFileLineDataTable.FILEFILTER, UxFieldTypes.STRING, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderMultiFileLineDataTable.FILE_NAME_SORTED, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderMultiFileLineDataTable.ADDFILENAME, UxFieldTypes.BOOLEAN, true, false, false);
        // Delegating last means any file-name fields the parent registers follow the three above.
        super.addFileNameProperties(context);
    }

    @Override
    protected void addPartitioningProperties(UxQueryContext context, @Nullable OlapBuilderMultiFileLineDataTable model) {
        super.addPartitioningProperties(context, model);
        addProperty(context, "group.tablePartitioning", OlapBuilderMultiFileLineDataTable.PARTITIONING_STRATEGY, UxFieldTypes.STRING, true, false, false);
    }
}
