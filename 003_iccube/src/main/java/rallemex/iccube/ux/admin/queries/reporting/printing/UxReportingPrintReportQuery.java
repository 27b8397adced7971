/*
 * Prints one stored dashboard report on the server. The query first checks that a print service
 * with server printing is available. It then checks that the report path resolves to a dashboard
 * in the user's tenant docs repository. Next it builds a print batch job from the page size,
 * orientation and timeout, runs it through the print service, and maps the result to a reply.
 * Fields are set once from UxReportingPrintReportQueryMeta.parseQuery. Expected failures come back
 * as error replies with a UxErrorCode; interruption and runtime exceptions during job setup and
 * execution are caught and reported the same way.
 */
package rallemex.iccube.ux.admin.queries.reporting.printing;

import rallemex.common.exception.CdError;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintReportBatchJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSize;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSizes;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UxReportingPrintReportQuery extends UxQuery {

  private final String reportPath;
  private final boolean withPDF;
  private final String pageSize;
  private final String pageOrientation;
  /**
   * Print timeout in seconds, passed unchanged into the print parameters.
   */
  private final int timeoutS;
  
  public UxReportingPrintReportQuery(UxReportingPrintReportQueryMeta meta, OlapRequestId requestId,
                                     String reportPath, boolean withPDF,
                                     String pageSize, String pageOrientation,
                                     int timeoutS) {
    super(meta, requestId);
    this.reportPath = reportPath;
    this.withPDF = withPDF;
    this.pageSize = pageSize;
    this.pageOrientation = pageOrientation;
    this.timeoutS = timeoutS;
  }
  
  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // initialize 
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    IcCubePrintService printService = appContext.getPrintService();
    // The service check comes first, so a server without printing answers without touching the
    // docs repository.
    if( printService == null || !printService.isPrintOnServerAvailable() ) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.PRINT_SERVICE_MISSING, new Serializable[0]));
    }
    // check if report file exists
    if( this.isReportMissing(queryContext) ) {
      // The missing path is passed as the error argument so the message can name it.
      return UxReply.error(queryContext, CdError.create(UxErrorCode.PRINT_REPORT_MISSING, new Serializable[]{this.reportPath}));
    }
    // process
    try {
      // setup the batch job 
      IcCubeRequestStatusManager requests = queryContext.getRequestStatusManager(); 
      OlapBabylonService babylon = queryContext.getOlapBabylonService();
      // Throws a RuntimeException when the page size is not configured; the catch below turns that
      // into PRINT_REPORT_UNEXPECTED_ERROR.
      IcCubePrintReportBatchJob printJob = this.setupPrintJob(queryContext, printService);
      // execute the batch job
      IcCubePrintJobResult printResult = printService.execute(babylon, requests, printJob);
      if( printResult.isInError() ) {
        // A job in error with no message is reported with "n/a" as its argument.
        String error = printResult.getError();
        return UxReply.error( queryContext,
                              CdError.create(UxErrorCode.PRINT_REPORT_ERROR, new Serializable[]{error != null? error : "n/a"}) );
      }
      else if( this.withPDF ) {
        // The PDF name and bytes are returned only when withPDF was requested; otherwise the reply
        // carries just the done flag.
        return UxReply.actionSuccess(
                   new UxReportingPrintReportResult(
                          true,
                          printResult.getAttachmentName(),
                          printResult.getAttachmentContentEx() 
                   )
        );
      }
      else {
        return UxReply.actionSuccess( new UxReportingPrintReportResult(true) );
      }
    }
    catch (InterruptedException | RuntimeException ex) {
      // Interruption and runtime failures during setup or execution are logged and reported with
      // the exception message as argument.
      OlapLoggers.UX_REQUEST.error("[UX] could not print the report", ex);
      return UxReply.error( queryContext,
                            CdError.create(UxErrorCode.PRINT_REPORT_UNEXPECTED_ERROR, new Serializable[]{ex.getMessage()}) );
    }
  }
  
  /**
   * Resolves the docs repository for the current user's tenant and converts the logical report
   * path. It then asks the dashboard gizmo repository for that path. Any exception along the way,
   * not only a failed lookup, is logged and counts as a missing report.
   */
  private boolean isReportMissing(UxQueryContext context) {
    try {
      IcCubeServerApplicationContext appContext = context.getApplicationContext();
      OlapEngineRequestContext oContext = context.getOlapEngineRequestContext();
      OlapEngineApplicationContext oAppContext = oContext.getApplicationContext();
      OlapPrincipal principal = context.getSessionContext().getUser();
      IOlapDocsRequestContext repositoryContext = new OlapReportRepositoryRequestContext(
                                                      context.asServerRequestContext(), null, true
      );
      // The runtime context is built per tenant of the session user, so the lookup sees that
      // tenant's repository.
      OlapRuntimeContext rContext = OlapRuntimeContext.create(oAppContext, principal.getTenant());
      OlapDocsRepository docs = appContext.getDocsRepository( rContext );
      OlapPath namePath = docs.fromLogicalSimplePath(repositoryContext, this.reportPath);
      // check if it can find report (fails with an exception otherwise)
      OlapDocsGizmosRepository gizmos = docs.asGizmosRepository(OlapDocsGizmoEntityType.DASHBOARD);
      // The returned gizmo is ignored; only the absence of an exception matters.
      gizmos.getGizmo(repositoryContext, namePath);
      return false;
    }
    catch (Exception ex) {
      OlapLoggers.UX_REQUEST.error("[UX] report not found ["+this.reportPath+"]", ex);
      return true;
    }
  }

  /**
   * Builds the batch job from the configured paper size and this query's fields. An unknown size
   * name, or no configured sizes at all, is logged and raised as a RuntimeException.
   */
  private IcCubePrintReportBatchJob setupPrintJob(UxQueryContext context,
                                                  IcCubePrintService printService) {
    // setup the print params
    String requestUUID = this.requestId.getClientUUID();
    IcCubePrintComponentConfiguration configuration = printService.getConfiguration();
    IcCubePaperSizes paperSizes = configuration.getPaperSizes();
    IcCubePaperSize paperSize = (paperSizes != null? paperSizes.getPaperSize(this.pageSize) : null);
    if( paperSize == null ) {
      OlapLoggers.PRINT.error("configuration error: missing paper size ["+this.pageSize+"]");
      throw new RuntimeException("configuration error: missing paper size ["+this.pageSize+"]");
    }

    // No extra print options are set; an empty map is passed.
    Map<String, String> options = new HashMap<>();
    // Only "landscape" swaps the paper dimensions; any other orientation keeps them. For example,
    // a 210 x 297 size becomes width 297 and height 210 in landscape. The unit comes from the
    // paper size, the scale is 1.0 and all four margins are zero.
    GviPrintParams printParams = new GviPrintParams( "-",
                                                     "dft",
                                                     "-",
                                                     this.reportPath,
                                                     null,
                                                     null,
                                                     this.timeoutS,
                                                     null,
                                                     1.0,
                                                     paperSize.getUnit(),
                                                     "landscape".equals(this.pageOrientation)?
                                                         paperSize.getHeightEx() :
                                                         paperSize.getWidthEx(),
                                                     "landscape".equals(this.pageOrientation)?
                                                         paperSize.getWidthEx() :
                                                         paperSize.getHeightEx(),
                                                     0.0,
                                                     0.0,
                                                     0.0,
                                                     0.0,
                                                     null,
                                                     options );
     
    // return
    return new IcCubePrintReportBatchJob(printService,
                                         (requestUUID != null? requestUUID : "n/a"), 
                                         context.getSessionContext().getUser(),
                                         printParams,
                                         null );
  }
  
}
