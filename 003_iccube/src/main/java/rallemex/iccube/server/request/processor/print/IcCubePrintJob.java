/*
 * Holds the state shared by one print request from creation to its end: a fresh random UUID, the
 * requesting principal with a print session built for it, the start time, and the timeout and wait
 * period resolved through the print service at construction. Subclasses supply the browser
 * navigation URL, while output naming, attachment type and widget details have defaults that
 * report jobs override. Body processing and the multi-format flag are delegated to the command
 * line.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import jakarta.servlet.http.HttpSession;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IcCubePrintJob {
    /**
     * Each job gets its own random value, separate from the request UUID; it names the default PDF
     * and appears in log lines and toString.
     */
    protected final String uuid = UUID.randomUUID().toString();
    protected final IcCubePrintServletHttpSession requestingPrincipalHttpSession;
    protected final IcCubePrintJobCommandLine commandLine;
    /**
     * Captured in epoch milliseconds when the object is constructed.
     */
    private final long startTimeMS = System.currentTimeMillis();
    private final OlapPrincipal requestingPrincipal;
    @Nullable
    private final String rootVersion;
    private final int timeout;
    private final int waitPeriodMS;
    private final AtomicReference<Process> printingProcess = new AtomicReference<>();
    private final AtomicBoolean markedAsExpired = new AtomicBoolean(false);
    /**
     * Held in an atomic reference so a session attached on one thread is visible to threads
     * calling getHttpSession; it is null until attachHttpSession runs.
     */
    private final AtomicReference<HttpSession> session = new AtomicReference<>();
    private String requestUUID;

    public IcCubePrintJob(@NotNull IcCubePrintService printService, @NotNull String requestUUID, @NotNull OlapPrincipal requestingPrincipal, @Nullable String rootVersion, int timeout, @NotNull IcCubePrintJobCommandLine commandLine) {
        this.requestUUID = requestUUID;
        this.requestingPrincipal = requestingPrincipal;
        this.requestingPrincipalHttpSession = new IcCubePrintServletHttpSession(requestingPrincipal);
        this.rootVersion = rootVersion;
        // The requested timeout passes through the print service, so the stored value may differ
        // from the argument.
        this.timeout = printService.setupTimeout(timeout);
        this.waitPeriodMS = printService.configuration.getWaitPeriodMS();
        this.commandLine = commandLine;
        OlapTenant tenant = requestingPrincipal.getTenant();
        String userName = requestingPrincipal.getName();
        // A principal without a tenant is logged as "none".
        String tenantName = tenant != null ? tenant.getName() : "none";
        OlapLoggers.PRINT.info("[printing] create job (" + this.uuid + ") (user:" + userName + ") (tenant:" + tenantName + ")");
    }

    public void attachHttpSession(@NotNull HttpSession session) {
        this.session.set(session);
    }

    @Nullable
    public HttpSession getHttpSession() {
        return this.session.get();
    }

    public boolean isMF() {
        return this.commandLine.isMF();
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getRequestUUID() {
        return this.requestUUID;
    }

    public String getCSRFToken() {
        return this.requestingPrincipal.getCSRFToken();
    }

    public long getStartTimeMS() {
        return this.startTimeMS;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getWaitPeriodMS() {
        return this.waitPeriodMS;
    }

    public boolean isInBrowser() {
        return false;
    }

    public abstract String getChromeNavigateURL(@NotNull String listeningUrl);

    public String getPdfName() {
        // Default name: a job with UUID abc gives "ic3report-abc.pdf"; report batch jobs replace
        // it with their own.
        return "ic3report-" + this.uuid + ".pdf";
    }

    public AlertAttachmentType getAttachmentType() {
        return AlertAttachmentType.PDF;
    }

    @Nullable
    public String getWidgetId() {
        return null;
    }

    @Nullable
    public String getWidgetFormat() {
        return null;
    }

    @Nullable
    public String getWidgetFileName() {
        return null;
    }

    public boolean hasWidgetFileName() {
        return false;
    }

    public OlapPrincipal getRequestingPrincipal() {
        return this.requestingPrincipal;
    }

    public IcCubePrintServletHttpSession getRequestingPrincipalHttpSession() {
        return this.requestingPrincipalHttpSession;
    }

    public String processBodySize(@NotNull String html) {
        return this.commandLine.processBodySize(html);
    }

    public IcCubePrintJobCommandLine getCommandLine() {
        return this.commandLine;
    }

    public String toString() {
        return "[" + this.uuid + "]";
    }
}
