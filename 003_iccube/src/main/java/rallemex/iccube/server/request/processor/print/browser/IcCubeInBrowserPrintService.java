package rallemex.iccube.server.request.processor.print.browser;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.request.processor.print.IcCubeErrorPrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;

/**
 * Printing is done by the browser of the user (print on server not licensed or not active): the
 * server starts no Chrome and refuses the server-side print jobs.
 */
public class IcCubeInBrowserPrintService extends IcCubePrintService {

    public IcCubeInBrowserPrintService(IcCubeHttpComponent httpComponent, IcCubePrintComponent printComponent) {
        super(httpComponent, printComponent, false);
    }

    @Override
    public void setUp() {
        OlapLoggers.PRINT.info("[printing] in-browser printing (no print on server)");
    }

    @Override
    public void shutdownNow() {
    }

    @Override
    protected IcCubePrintJobResult doExecutePrintJob(OlapBabylonService babylon, IcCubePrintJob job) {
        return new IcCubeErrorPrintJobResult(job, "Printing on server not available");
    }

    @Override
    protected void onExecutePrintJobFinally(IcCubePrintJob job) {
        removeExecutingJob(job);
    }
}
