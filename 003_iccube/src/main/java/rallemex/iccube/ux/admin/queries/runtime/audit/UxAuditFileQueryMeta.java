/*
 * Describes the single audit-file query. The shared AuditFile instance parses the "path" request
 * parameter into a UxAuditFileQuery and builds URLs that carry that parameter. It also builds the
 * per-file use case, which both the query's reply and each row of the audit files table use.
 * Authorization is delegated to UxAuditFilesQueryMeta, so viewing one file requires the same
 * rights as listing them.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAuditFileQueryMeta extends UxRuntimeQueryMeta {
  public static final UxAuditFileQueryMeta AuditFile = new UxAuditFileQueryMeta();
  
  
  public UxAuditFileQueryMeta() {
    super(UxConsoleConstants.QueryName.AuditFile);
  }
  
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Delegates to the list meta, which requires the base runtime check plus administrator rights.
    return UxAuditFilesQueryMeta.AuditFiles.isAuthorized(context);
  }
  
  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context)
    );
  }
  
  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    String filePath = params.getStringParameter("path");
    
    return new UxAuditFileQuery(this, params.getRequestId(), filePath);
  }
  
  public UxUrl createQueryUrl(String filePath) {
    return createQueryUrl().addParam("path", filePath);
  }
  
  /**
   * With a null path, actions stays null and the use case has no actions. Otherwise it gets the
   * refresh action plus a download action for that path. The id joins the use-case name and the
   * path: "a.log" gives "AuditFile-a.log", and a null path concatenates as "AuditFile-null". The
   * extra title points back to the AuditFiles use case, shows the path as text and bookmarks this
   * query's URL.
   */
  static UxUseCase createUseCase(UxQueryContext context, @Nullable String filePath) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxAction> actions = null;
    
    if( filePath != null) {
      actions = AuditFile.createActions(context);
      // Appending here requires the list returned by createActions to accept additions.
      actions.add(UxDownloadAuditFileQueryMeta.createAction(context, filePath));
    }
    
    return new UxUseCaseBuilder(context, AuditFile)
               .withId(UxAdminUseCaseName.AuditFile.name() + "-" + filePath)
               .withCaption(babylon.translateUseCaseCaption(AuditFile.queryName.name()))
               .withUrl(AuditFile.createQueryUrl(filePath))
               .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.AuditFiles),
                                                  filePath,
                                                  UxAdminUseCaseRepository.asBookmark(AuditFile.createQueryUrl(filePath))))
               .withActions(actions)
               .build(true);
  }
}
