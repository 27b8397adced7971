/*
 * Registers the CreateDataView query. Parsing needs nothing beyond the request id and schema, and
 * the meta reports itself as a create query. createAction builds the entry action that opens the
 * create-data-view wizard, with a placement and the CreateDataView use case attached.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateDataViewQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance passed as meta to every parsed UxCreateDataViewQuery and used as the target of
   * createAction.
   */
  public static final UxCreateDataViewQueryMeta CreateDataView = new UxCreateDataViewQueryMeta();

  protected UxCreateDataViewQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateDataView);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    return new UxCreateDataViewQuery(this, params.getRequestId(), schemaId);
  }

  public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.CreateDataView, schemaId);
    // The use case comes from the context for this schema; the same lookup is attached to the
    // query's reply.
    return new UxActionBuilder(context, CreateDataView, schemaId)
      .withPlacement(8)
      .withUseCase(useCase)
      .build();
  }
}
