/*
 * Describes the SaveDataSource query. The shared SaveDataSource instance registers the query name.
 * doParseQuery turns request parameters into an UxSaveDataSourceQuery, and createAction builds the
 * client action that sends such a request. Both dataSourceName and model are read with the
 * getExisting accessors. The action pre-fills dataSourceName and leaves model empty.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Single shared instance; createAction hands it to the action builder, so the actions it builds
   * are parsed by this meta.
   */
  public final static UxSaveDataSourceQueryMeta SaveDataSource = new UxSaveDataSourceQueryMeta();

  protected UxSaveDataSourceQueryMeta() {
    // Registers under the SaveDataSource query name from the console constants.
    super(UxConsoleConstants.QueryName.SaveDataSource);
  }

  @Override
  protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
    // Must match the field name "dataSourceName" that createAction sends.
    final String dataSourceName = params.getExistingStringParameter("dataSourceName");
    // Read as a model parameter, though createAction declares this field with the STRING field
    // type and an empty value.
    final UxModel model = params.getExistingModelParameter("model");

    return new UxSaveDataSourceQuery(this, params.getRequestId(), schemaId, dataSourceName, model);
  }

  /**
   * May return null, as the annotation on the built action states.
   */
  @Nullable
  public static UxAction createAction(final UxQueryContext context,
                                      final UxSchemaId schemaId,
                                      final String dataSourceName) {
    final UxBabylonService babylon = context.getUxBabylonService();

    // The two field names must stay in step with the names doParseQuery reads; only dataSourceName
    // is given a value here.
    return new UxActionBuilder(context, SaveDataSource, schemaId)
            .withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dataSourceName)),
                        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
            .build();
  }

}
