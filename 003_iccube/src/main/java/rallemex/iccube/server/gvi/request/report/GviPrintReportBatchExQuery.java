/*
 * Prints a report in batch mode on the server. It builds an IcCubePrintReportBatchJob from the
 * print parameters, the requesting client's UUID, the principal and an optional report state, and
 * runs the job through the print service. The base class has already checked that the print
 * service exists. This class also requires server-side printing to be available, and answers
 * PRINT_NOT_ENABLED otherwise. The job result's response is returned unchanged, and an
 * interruption while running propagates to the base execute, which reports it as cancelled.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintReportBatchJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.IcCubePrintState;

import org.jetbrains.annotations.Nullable;

public class GviPrintReportBatchExQuery extends GviPrintExQuery {

    private final String reportPath;
    @Nullable
    private final String reportParams;
    /**
     * Optional state passed into the job; null means the job gets no state.
     */
    @Nullable
    private final IcCubePrintState reportState;

    public GviPrintReportBatchExQuery(String uuid,
                                      GviPrintParams printParams,
                                      @Nullable IcCubePrintState reportState) {
        super(uuid, printParams);
        this.reportPath = printParams.getReportPath();
        this.reportParams = printParams.getReportParams();
        this.reportState = reportState;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Print Report Batch";
    }

    @Override
    protected GviResponse doExecuteMF(GviQueryContext queryContext,
                                      OlapPrincipal principal,
                                      IcCubePrintService printService,
                                      GviPrintParams printParams) throws InterruptedException {
        // The base class has only checked that the service exists; this check also needs printing
        // on the server to be available, and it fails with the same error code otherwise.
        if (!printService.isPrintOnServerAvailable()) {
            return new GviGenericErrorResponse(new GviError(GviErrorCode.PRINT_NOT_ENABLED));
        }
        IcCubePrintReportBatchJob job;
        // The client UUID from the query context is given to the job along with the principal, the
        // parameters and the state.
        job = new IcCubePrintReportBatchJob(printService, queryContext.getRequestClientUUID(), principal, printParams, reportState);

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] report (batch) printing started (MF)");
        }
        IcCubeRequestStatusManager requests = queryContext.getRequestStatusManager();
        OlapBabylonService babylon = queryContext.getBabylonService();
        // The babylon service and the request status manager are handed to the print service for
        // the run; an InterruptedException thrown here leaves this method.
        IcCubePrintJobResult result = printService.execute(babylon, requests, job);
        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] report (batch) printing completed (MF)");
        }
        // Whatever response the job produced, success or error, is what the client receives.
        GviResponse response = result.getResponse();
        if (OlapLoggers.PRINT.isDebugEnabled()) {
            // getFriendlyType is logged only at debug level, so the completed response's kind can
            // be traced without changing the reply.
            OlapLoggers.PRINT.debug("[printing] report (batch) printing completed (MF) : " + response.getFriendlyType());
        }
        return response;
    }
}
