/*
 * Singleton descriptor for the result cache page: it parses table options and the download flag
 * from the request into a UxResultCacheQuery and supplies the actions shown on that page.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.ux.admin.queries.download.UxDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxResultCacheQueryMeta extends UxRuntimeQueryMeta {

  public static final UxResultCacheQueryMeta ResultCache = new UxResultCacheQueryMeta();

  private UxResultCacheQueryMeta() {
    super(UxConsoleConstants.QueryName.ResultCache);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // This flag decides, inside the query, between the on-screen table and the CSV attachment.
    boolean download = params.getBooleanParameter("download");
    return new UxResultCacheQuery(this, params.getRequestId(), tableOptions, download);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Actions come in a fixed order: refresh, download of this same ResultCache query, then clear
    // the cache.
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context),
        UxDownloadQueryMeta.createAction(context, ResultCache),
        UxClearResultCacheQueryMeta.createAction(context)
    );
  }
}
