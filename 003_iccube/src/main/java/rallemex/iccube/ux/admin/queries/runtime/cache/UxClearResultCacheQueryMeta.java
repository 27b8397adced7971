/*
 * Singleton descriptor for the clear-result-cache query: it authorizes administrators who also
 * pass the inherited runtime check, builds queries that carry only the request id, and offers a
 * confirmable action that the result cache page lists.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxClearResultCacheQueryMeta extends UxRuntimeQueryMeta {

  public static final UxClearResultCacheQueryMeta ClearResultCache = new UxClearResultCacheQueryMeta();

  private UxClearResultCacheQueryMeta() {
    super(UxConsoleConstants.QueryName.ClearResultCache);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Both conditions must hold; the superclass check runs first and short-circuits, so
    // isAdministrator is asked only when that check passes.
    return super.isAuthorized(context) && context.isAdministrator();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxClearResultCacheQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // The action asks for OK/Cancel confirmation before the clear is sent. It is declared
    // nullable, so callers that collect actions must tolerate a null entry.
    return new UxActionBuilder(context, ClearResultCache)
        .withOkCancel()
        .build();
  }

}
