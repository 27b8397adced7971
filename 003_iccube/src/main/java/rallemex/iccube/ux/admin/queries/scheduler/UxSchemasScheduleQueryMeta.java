/*
 * Describes the schemas-schedule admin query through a shared singleton: its help link, its
 * toolbar actions, an optional single-file upload, and the parsing of request parameters into a
 * UxSchemasScheduleQuery that carries the request id and table options.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemasScheduleQueryMeta extends UxAbstractSchemasScheduleQueryMeta {

  /**
   * Shared instance; the constructor is protected, so callers use this one.
   */
  public static final UxSchemasScheduleQueryMeta SchemasSchedule = new UxSchemasScheduleQueryMeta();

  protected UxSchemasScheduleQueryMeta() {
    super(UxConsoleConstants.QueryName.SchemasSchedule);
  }

  @Override
  public @Nullable UxUrl helpUrl() {
    return UxUrlConstants.HELP_SCHEMA_SCHEDULER;
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Actions in toolbar order: refresh, create, file view, download, then upload of schedule
    // files.
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context),
        UxCreateSchemaScheduleQueryMeta.createAction(context),
        UxSchemasScheduleFileQueryMeta.createAction(context),
        UxDownloadSchemasScheduleFileQueryMeta.createAction(context),
        UxUploadFileQueryMeta.createActionForSchemaSchedules(context)
    );
  }

  @Override
  public @Nullable UxFileUploadMeta createFileUpload(UxQueryContext context) {
    // The upload is offered only when both this query and the upload query authorize the caller.
    if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
      UxBabylonService babylon = context.getUxBabylonService();
      String okCancel = babylon.translate("action.caption.UploadFile.SCHEMAS_SCHEDULE.okCancel");
      // Accepts exactly one file of the schemas-schedule type, with the extension defined by the
      // scheduler kind.
      return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE,
          UxFileType.SCHEMAS_SCHEDULE, IcCubeSchedulerKind.fileExtension(), okCancel);
    }

    // Null means the page shows no upload control.
    return null;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // Table options may be null when the client sent none; the query then relies on its own
    // defaults.
    return new UxSchemasScheduleQuery(this, params.getRequestId(), tableOptions);
  }

}
