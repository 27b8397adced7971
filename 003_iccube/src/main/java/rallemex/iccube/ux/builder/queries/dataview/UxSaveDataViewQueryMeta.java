/*
 * Describes the SaveDataView query. It parses a request carrying a view name and a model into a
 * UxSaveDataViewQuery for the given schema. It also builds the client action that posts those two
 * parameters back. The shared SaveDataView instance is both the meta handed to every parsed query
 * and the target of every built action.
 */
package rallemex.iccube.ux.builder.queries.dataview;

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

public class UxSaveDataViewQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Single shared meta instance: doParseQuery passes it as the meta of each query it creates, and
   * createAction binds its actions to it.
   */
  public static final UxSaveDataViewQueryMeta SaveDataView = new UxSaveDataViewQueryMeta();

  protected UxSaveDataViewQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveDataView);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Both values are read through the getExisting variants, while the wizard metas read their
    // optional props through getParameter.
    String viewName = params.getExistingStringParameter("viewName");
    UxModel model = params.getExistingModelParameter("model");
    // The request id from the incoming params goes into the query, so the query runs under the
    // same request.
    return new UxSaveDataViewQuery(this, params.getRequestId(), schemaId, viewName, model);
  }

  /**
   * Builds an action aimed at SaveDataView for schemaId with two string fields: viewName starts
   * with the given name, and model starts with an empty UxFieldValue.
   */
  public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String schemaName, String uuid, String viewName, @Nullable String viewHelpUrl) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, SaveDataView, schemaId)
      .withParams(
        new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(viewName)),
        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
      )
      .build();

  }
}
