/*
 * Describes the editable properties of a JSON data source, bound to the persistent id
 * "dataSourceJson". The field set matches the generic file model type exactly: a directory chooser
 * and a column-size flag, then user, password and header under HTTP authentication. Only the
 * constants differ, taken from OlapBuilderJsonDataSource.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.files;

import rallemex.iccube.builder.datasource.file.json.OlapBuilderJsonDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJsonDataSourceModelType extends UxBuilderAbstractDataSourceModelType<OlapBuilderJsonDataSource> {
    protected UxBuilderJsonDataSourceModelType() {
        super("dataSourceJson", OlapBuilderJsonDataSource.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderJsonDataSource model) {
        super.doSetupProperties(context, modelOwner, model);

        addProperty(context, "group.dataSourceProps", OlapBuilderJsonDataSource.DIRECTORY, UxFieldTypes.DIRECTORY, UxFileChooserQueryMeta.createActionForFileSystem(context, UxFileChooserNodeType.Folder), true, true, false, true);
        addProperty(context, "group.dataSourceProps", OlapBuilderJsonDataSource.CHECK_COLUMN_SIZE, UxFieldTypes.BOOLEAN, true, false, false);

        // The HTTP authentication fields come after the data-source fields, following the same
        // call order as the file model type.
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderJsonDataSource.BASIC_USER, UxFieldTypes.STRING, true, false, false);
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderJsonDataSource.BASIC_PWD, UxFieldTypes.PASSWORD, true, false, false);
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderJsonDataSource.HEADER, UxFieldTypes.TEXT, UxFieldEditorMeta.createForPreview(3), true, false, false);
    }
}
