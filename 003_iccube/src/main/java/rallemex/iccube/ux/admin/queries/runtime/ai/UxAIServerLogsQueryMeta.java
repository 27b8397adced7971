/*
 * Describes the AI server logs admin query as a single shared instance whose reply is an
 * attachment. parseQuery needs only the request id.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxAIServerLogsQueryMeta extends UxAIServerQueryMeta {
  public static final UxAIServerLogsQueryMeta AIServerLogs = new UxAIServerLogsQueryMeta();

  private UxAIServerLogsQueryMeta() {
    super(UxConsoleConstants.QueryName.AIServerLogs);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    return new UxAIServerLogsQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // Unlike the other AI query metas, this looks up no use case and gives the action placement 1.
    return new UxActionBuilder(context, AIServerLogs).withPlacement(1).build();
  }
}
