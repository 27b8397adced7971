/*
 * Base for jobs that print a stored report: the browser navigation URL is built by the job's
 * command line from the listening URL and this job's UUID. Subclasses supply the report path and
 * may supply parameters and state, which are null by default.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapPrincipal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IcCubeAbstractPrintReportJob extends IcCubePrintJob {
    public IcCubeAbstractPrintReportJob(@NotNull IcCubePrintService printService, @NotNull String requestUUID, @NotNull OlapPrincipal principal, @Nullable String rootVersion, int timeout, @NotNull IcCubePrintJobCommandLine commandLine) {
        super(printService, requestUUID, principal, rootVersion, timeout, commandLine);
        // Runs during construction, before any subclass field is assigned; it only reaches the
        // command line, which the superclass constructor has already stored.
        this.getCommandLine().print();
    }

    @Override
    public String getChromeNavigateURL(@NotNull String listeningUrl) {
        return this.commandLine.getChromeNavigateURL(listeningUrl, this.uuid);
    }

    @Override
    public abstract String getPdfName();

    public abstract String getReportPath();

    @Nullable
    public String getReportParams() {
        return null;
    }

    @Nullable
    public IcCubePrintState getReportState() {
        return null;
    }
}
