/*
 * Builds the form for an SPSS file data source. doSetupProperties first lets the abstract data
 * source type add its shared properties, then appends file and encoding fields. It ends with
 * options for generating a schema from the file.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.others;

import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSpssDataSourceModelType extends UxBuilderAbstractDataSourceModelType<OlapBuilderSpssDataSource> {
  protected UxBuilderSpssDataSourceModelType() {
    super("dataSourceSpss", OlapBuilderSpssDataSource.class);
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderSpssDataSource model) {
    // Calling super first keeps the inherited properties ahead of the SPSS-specific ones.
    super.doSetupProperties(context, modelOwner, model);
    // The file path uses a DIRECTORY field type, with a file-system chooser action restricted to
    // File nodes. This is the only call in the form with the longer argument list that takes an
    // action.
    addProperty(context, "group.dataSourceProps", OlapBuilderSpssDataSource.FILE, UxFieldTypes.DIRECTORY, UxFileChooserQueryMeta.createActionForFileSystem(context, UxFileChooserNodeType.File), true, true, false, true);
    addProperty(context, "group.dataSourceProps", OlapBuilderSpssDataSource.ENCODING, UxFieldTypes.STRING, true, false, false);

    // The five create-schema entries are two booleans, two separator strings and two more
    // booleans. All of them sit under "group.dataSourceCreateSchema".
    addProperty(context, "group.dataSourceCreateSchema", OlapBuilderSpssDataSource.CLEAR_SCHEMA_ON_NEW, UxFieldTypes.BOOLEAN, true, false, false);
    addProperty(context, "group.dataSourceCreateSchema", OlapBuilderSpssDataSource.QUESTION_GROUP_VARIABLE_SEPARATOR, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceCreateSchema", OlapBuilderSpssDataSource.QUESTION_GROUP_LABEL_SEPARATOR, UxFieldTypes.STRING, true, false, false);
    addProperty(context, "group.dataSourceCreateSchema", OlapBuilderSpssDataSource.CREATE_STATS, UxFieldTypes.BOOLEAN, true, false, false);
    addProperty(context, "group.dataSourceCreateSchema", OlapBuilderSpssDataSource.USE_VARIABLE_AS_DIMENSIONNAME, UxFieldTypes.BOOLEAN, true, false, false);
  }
}
