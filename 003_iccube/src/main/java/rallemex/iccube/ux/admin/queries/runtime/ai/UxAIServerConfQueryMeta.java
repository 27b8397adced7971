/*
 * Describes the AI server configuration admin query as a single shared instance. parseQuery reads
 * the request id, any table options and the "download" flag to build a UxAIServerConfQuery. The
 * only action offered is refresh, and createAction builds the action that opens this query when
 * its use case exists.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAIServerConfQueryMeta extends UxAIServerQueryMeta {
  public static final UxAIServerConfQueryMeta AIServerConf = new UxAIServerConfQueryMeta();

  private UxAIServerConfQueryMeta() {
    super(UxConsoleConstants.QueryName.AIServerConf);
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_AI_SERVER;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // When set, the built query answers with a CSV attachment instead of the on-screen table.
    boolean download = params.getBooleanParameter("download");
    return new UxAIServerConfQuery(this, params.getRequestId(), tableOptions, download);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
      UxRefreshQueryMeta.createAction(context));
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.AIServerConf);
    if (useCase == null) {
      return null;
    }
    return new UxActionBuilder(context, AIServerConf).withUseCase(useCase).build();
  }
}
