/*
 * Describes the editable properties of a generic file data source. The shared directory and
 * column-size fields come first, followed by an HTTP authentication group holding a user name, a
 * password and a header. doSetupProperties relies on the inherited setup running before these
 * additions, and it does not read the model or its owner, so a null model yields the same field
 * set.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.files;

import rallemex.iccube.builder.datasource.file.OlapBuilderFileDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderFileDataSourceModelType extends UxBuilderAbstractDataSourceModelType<OlapBuilderFileDataSource> {
    protected UxBuilderFileDataSourceModelType() {
        super("dataSourceFile", OlapBuilderFileDataSource.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderFileDataSource model) {
        super.doSetupProperties(context, modelOwner, model);

        // Folder-only file chooser, the same as the CSV model type, placed in the
        // "group.dataSourceProps" group.
        addProperty(context, "group.dataSourceProps", OlapBuilderFileDataSource.DIRECTORY, UxFieldTypes.DIRECTORY, UxFileChooserQueryMeta.createActionForFileSystem(context, UxFileChooserNodeType.Folder), true, true, false, true);
        addProperty(context, "group.dataSourceProps", OlapBuilderFileDataSource.CHECK_COLUMN_SIZE, UxFieldTypes.BOOLEAN, true, false, false);

        // The next three fields share "group.dataSourceHttpAuthentication". The password uses the
        // PASSWORD field type instead of STRING, and the header is a TEXT field with a preview
        // editor.
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderFileDataSource.BASIC_USER, UxFieldTypes.STRING, true, false, false);
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderFileDataSource.BASIC_PWD, UxFieldTypes.PASSWORD, true, false, false);
        addProperty(context, "group.dataSourceHttpAuthentication", OlapBuilderFileDataSource.HEADER, UxFieldTypes.TEXT, UxFieldEditorMeta.createForPreview(3), true, false, false);
    }
}
