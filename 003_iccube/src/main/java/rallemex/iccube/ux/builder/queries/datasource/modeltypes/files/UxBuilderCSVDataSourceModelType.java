/*
 * Describes the editable properties of a CSV data source model. The constructor binds the
 * persistent id "dataSourceCSV" to the OlapBuilderCSVDataSource model class. doSetupProperties
 * first runs the inherited setup and then adds two fields of its own to the
 * "group.dataSourceProps" group.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.files;

import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderCSVDataSourceModelType extends UxBuilderAbstractDataSourceModelType<OlapBuilderCSVDataSource> {
    protected UxBuilderCSVDataSourceModelType() {
        super("dataSourceCSV", OlapBuilderCSVDataSource.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderCSVDataSource model) {
        // The base setup runs first so that its properties come before the CSV-specific ones.
        super.doSetupProperties(context, modelOwner, model);

        // The directory field gets a file-chooser action built on the context, limited to Folder
        // nodes. The model argument is never read here, so the same fields are added even when the
        // model is null.
        addProperty(context, "group.dataSourceProps", OlapBuilderCSVDataSource.DIRECTORY, UxFieldTypes.DIRECTORY, UxFileChooserQueryMeta.createActionForFileSystem(context, UxFileChooserNodeType.Folder), true, true, false, true);
        addProperty(context, "group.dataSourceProps", OlapBuilderCSVDataSource.CHECK_COLUMN_SIZE, UxFieldTypes.BOOLEAN, true, false, false);
    }
}
