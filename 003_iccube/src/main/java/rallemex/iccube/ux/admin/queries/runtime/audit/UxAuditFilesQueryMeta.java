/*
 * Describes the audit files list query. The single AuditFiles instance parses the request's table
 * options into a UxAuditFilesQuery and offers refresh and download-all actions. Its isAuthorized
 * check is reused by the single-file, download and download-all metas.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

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

public class UxAuditFilesQueryMeta extends UxRuntimeQueryMeta {
  public static final UxAuditFilesQueryMeta AuditFiles = new UxAuditFilesQueryMeta();
  
  
  /**
   * Private, so AuditFiles is the only instance; the other audit metas call its isAuthorized.
   */
  private UxAuditFilesQueryMeta() {
    super(UxConsoleConstants.QueryName.AuditFiles);
  }
  
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Requires both the base runtime check and administrator rights; changing this changes access
    // to every audit query that delegates here.
    return super.isAuthorized(context) && context.isAdministrator();
  }
  
  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context),
        UxDownloadAuditFilesQueryMeta.createAction(context)
    );
  }
  
  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    
    return new UxAuditFilesQuery(this, params.getRequestId(), tableOptions);
  }
}
