/*
 * Descriptor for the single log file page. It reuses the log list's authorization and reads the
 * path parameter into a UxLogFileQuery. It also builds the page's use case: an id and URL derived
 * from the path, a title that links back to the log list, and refresh plus download actions when a
 * path is known. Finally it offers an action that opens icCube.log when that file exists under the
 * log root.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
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

public class UxLogFileQueryMeta extends UxRuntimeQueryMeta {

  public static final UxLogFileQueryMeta LogFile = new UxLogFileQueryMeta();

  /**
   * This constructor is public, unlike the other descriptors here, but the use case and navigation
   * code use the static LogFile instance.
   */
  public UxLogFileQueryMeta() {
    super(UxConsoleConstants.QueryName.LogFile);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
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
    return new UxLogFileQuery(this, params.getRequestId(), filePath);
  }

  public UxUrl createQueryUrl(String filePath) {
    return createQueryUrl().addParam("path", filePath);
  }

  /**
   * Package-private so that UxLogFileQuery can attach it. The id is the use case name, a dash and
   * the path; for path icCube.log it ends in -icCube.log, and a null path gives an id ending in
   * -null with no actions set.
   */
  static UxUseCase createUseCase(UxQueryContext context, @Nullable String filePath) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxAction> actions = null;
    if (filePath != null) {
      actions = LogFile.createActions(context);
      // The download action is appended after refresh, so the order is refresh, then download.
      actions.add(UxDownloadLogFileQueryMeta.createAction(context, filePath));
    }
    return new UxUseCaseBuilder(context, LogFile)
        .withId(UxAdminUseCaseName.LogFile.name() + "-" + filePath)
        .withCaption(babylon.translateUseCaseCaption(LogFile.queryName.name()))
        .withUrl(LogFile.createQueryUrl(filePath))
        .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.LogFiles), filePath, UxAdminUseCaseRepository.asBookmark(LogFile.createQueryUrl(filePath))))
        .withActions(actions)
        .build(true);
  }

  @Nullable
  public static UxAction createNavigateToLatestLogFile(UxQueryContext context) {
    // The latest log is looked up by the fixed name icCube.log under the log root.
    String filePath = "icCube.log";
    OlapFileSystem logRoot = context.getLogRoot();
    OlapFile file = logRoot == null ? null : logRoot.create(filePath);
    // The action is offered only when a log root exists and the file is present there; otherwise
    // null is returned.
    if (file != null && file.exists()) {
      UxUseCase uc = createUseCase(context, filePath);
      // A null use case also yields no action.
      if (uc == null) {
        return null;
      }
      UxBabylonService babylon = context.getUxBabylonService();
      // The caption comes from the translation key navigateToLatestLogFile, not from the page
      // caption.
      String caption = babylon.translate("navigateToLatestLogFile");
      return new UxActionBuilder(context, LogFile)
          .withUseCase(uc)
          .withCaption(caption)
          .build();
    }
    return null;
  }

}
