/*
 * Defines the builder UI properties for a multi-file CSV data table, in the same shape as the
 * multi-file line type but built on the CSV model type. File-filter, file-name-sorted and
 * add-file-name are registered before the parent's file-name properties. A partitioning strategy
 * field is registered after the parent's partitioning properties.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataTable;
import rallemex.iccube.builder.datasource.csv.OlapBuilderMultiFilesCSVDataTable;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMultiFilesCSVDataTableModelType extends UxBuilderCSVDataTableModelType<OlapBuilderMultiFilesCSVDataTable> {

    protected UxBuilderMultiFilesCSVDataTableModelType() {
        // The id "dataTableMultiCSV" and OlapBuilderMultiFilesCSVDataTable are passed to the CSV
        // parent constructor.
        super("dataTableMultiCSV", OlapBuilderMultiFilesCSVDataTable.class);
    }

    @Override
    protected void addFileNameProperties(UxQueryContext context) {
        addProperty(context, "group.tableProps", OlapBuilderMultiFilesCSVDataTable.FILE_FILTER, UxFieldTypes.STRING, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderMultiFilesCSVDataTable.FILE_NAME_SORTED, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderMultiFilesCSVDataTable.ADDFILENAME, UxFieldTypes.BOOLEAN, true, false, false);
        super.addFileNameProperties(context);
    }

    @Override
    protected void addPartitioningProperties(UxQueryContext context, @Nullable OlapBuilderMultiFilesCSVDataTable model) {
        super.addPartitioningProperties(context, model);
        // The strategy key is read from OlapBuilderCSVDataTable, while the file-name keys above
        // come from the multi-file class.
        addProperty(context, "group.tablePartitioning", OlapBuilderCSVDataTable.PARTITIONING_STRATEGY, UxFieldTypes.STRING, true, false, false);
    }
}
