/*
 * Prints report jobs through a headless Chrome instance driven over the DevTools protocol (cdp4j).
 * For each job it opens a browser context and a session, navigates to the report URL and polls
 * page variables until the page says it has rendered. It then either prints the page to PDF or
 * triggers a widget export and reads the downloaded file back from a temporary folder. Lifecycle
 * and status calls all delegate to the one proxy built in the constructor. Every wait draws on a
 * single time budget counted from the job's start, but no wait is ever shorter than the job's poll
 * period.
 */
package rallemex.iccube.server.request.processor.print.chrome;

import rallemex.common.collection.CdPair;
import rallemex.common.exception.CdException;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdVFileSystemTmpReason;
import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubeErrorPrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobCommandLine;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import io.webfolder.cdp.command.Page;
import io.webfolder.cdp.event.Events;
import io.webfolder.cdp.event.log.EntryAdded;
import io.webfolder.cdp.event.runtime.ConsoleAPICalled;
import io.webfolder.cdp.event.runtime.ExceptionThrown;
import io.webfolder.cdp.exception.CdpException;
import io.webfolder.cdp.exception.LoadTimeoutException;
import io.webfolder.cdp.session.Session;
import io.webfolder.cdp.type.browser.GetVersionResult;
import io.webfolder.cdp.type.constant.DownloadBehavior;
import io.webfolder.cdp.type.log.LogEntry;
import io.webfolder.cdp.type.runtime.ExceptionDetails;
import io.webfolder.cdp.type.runtime.RemoteObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class IcCubeChromePrintService extends IcCubePrintService {

    /**
     * Used only by the widget export, for the virtual file system and the temporary directory
     * root; it is also handed to the proxy.
     */
    private final OlapDirectories directories;
    /**
     * Owns the browser process; every lifecycle, status, context and session call in this class
     * goes through it.
     */
    private final IcCubeChromeProxy chrome;

    public IcCubeChromePrintService(IcCubeHttpComponent httpComponent, IcCubePrintComponent printComponent,
                                    OlapDirectories directories, IcCubePrintComponentConfiguration configuration) {
        super(httpComponent, printComponent, true);
        this.directories = directories;
        this.chrome = new IcCubeChromeProxy(directories, configuration);
    }

    @Override
    public boolean canRestart() {
        return true;
    }

    @Override
    public void setUp() throws CdException {
        chrome.setup();
    }

    public void restart() throws CdException {
        chrome.restart(true);
    }

    @Override
    public void shutdownNow() {
        chrome.shutdownNow();
    }

    public int getMaxActiveCount() {
        return chrome.getMaxActiveCount();
    }

    public boolean isRunning() {
        return chrome.isRunning();
    }

    @Nullable
    public GetVersionResult getVersion() {
        return chrome.getVersion();
    }

    @Nullable
    public String getPID() {
        return chrome.getPID();
    }

    @Nullable
    public String getDebug() {
        return chrome.getDebug();
    }

    @Nullable
    public Date getStartTime() {
        return chrome.getStartTime();
    }

    public int getJobCountTotal() {
        return chrome.getJobCountTotal();
    }

    public int getJobCountUptime() {
        return chrome.getJobCountUptime();
    }

    public String getPermitCount() {
        return chrome.getPermitCount();
    }

    @Override
    protected IcCubePrintJobResult doExecutePrintJob(OlapBabylonService babylon, IcCubePrintJob job) {
        try {
            // Taken before the browser context is created, so context and session setup time
            // counts against the job timeout used by every later wait.
            long startMS = System.currentTimeMillis();
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") started [request:" + job.getRequestUUID() + "]");
            chrome.onPrintingJobStarted();
            // The context is keyed by the job uuid; a null result means the proxy could not
            // provide one, and the job fails with an error result instead of throwing.
            String browserContext = chrome.createBrowserContext(job.getUuid());
            try {
                if (browserContext == null) {
                    return new IcCubeErrorPrintJobResult(job, "Chrome not available (missing browser context: please contact your icCube administrator)");
                }
                return executePrintingJob(startMS, job, browserContext);
            } finally {
                // Runs on every exit from the inner block, including the null-context return and
                // any exception, so the possibly null context is passed here as well.
                chrome.disposeBrowserContext(job.getUuid(), browserContext); // force the browser context destroy
            }
        } catch (CdpException | InterruptedException ex) {
            int timeout = job.getTimeout();
            OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] : print error (cancelled?) ", ex);
            return new IcCubeErrorPrintJobResult(job, "Error printing report : " + ex.getMessage());
        }
    }

    private IcCubePrintJobResult executePrintingJob(long startMS, IcCubePrintJob job, String browserContext) {
        // The navigation URL is built from the inherited listening URL, so the browser loads the
        // report from this server.
        String reportURL = job.getChromeNavigateURL(this.listeningUrl);
        IcCubePrintJobCommandLine commandLine = job.getCommandLine();
        int timeout = job.getTimeout();
        int waitPeriodMS = job.getWaitPeriodMS();
        // Try-with-resources closes the session on every return path; a null resource is skipped
        // by the language, so the null check below can return safely.
        try (Session session = chrome.createSession(browserContext)) {
            if (session == null) {
                return new IcCubeErrorPrintJobResult(job, "Chrome not available (missing browser session: please contact your icCube administrator)");
            }
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") Chrome browser context [" + browserContext + "] session [" + session.getId() + "]");
            OlapLoggers.PRINT_CONSOLE.warn("[printing] job (" + job.getUuid() + ") Chrome browser context [" + browserContext + "] session [" + session.getId() + "]");
            // Listeners are attached before navigation so console output and exceptions from the
            // first page load are captured.
            enableLogs(session, job);
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] [wait:" + waitPeriodMS + "]: Chrome (headless) navigating to : " + reportURL);
            OlapLoggers.PRINT_CONSOLE.warn("[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] [wait:" + waitPeriodMS + "]: Chrome (headless) navigating to : " + reportURL);
            session.navigate(reportURL);  // open the report
            try {
                int timeoutMS = 1000 * timeout;
                // The wait gets what is left of the budget but never less than one poll period;
                // e.g. timeout 60 s, 5 s elapsed, wait 500 ms gives max(500, 55000) = 55000 ms,
                // while 70 s elapsed gives max(500, -10000) = 500 ms.
                int remainingTimeoutMS = Math.max(waitPeriodMS, timeoutMS - (int) (System.currentTimeMillis() - startMS));
                session.waitDocumentReady(remainingTimeoutMS); // ensure the document is ready
                int logTimeoutMS = 1000 * timeout;
                // Recomputed after the document-ready wait, so the render poll only gets the time
                // that wait left over; e.g. 60 s budget with 20 s used gives 40000 ms.
                int logRemainingTimeoutMS = Math.max(waitPeriodMS, logTimeoutMS - (int) (System.currentTimeMillis() - startMS));
                OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") waitingUntil( " + logRemainingTimeoutMS + "ms )");
                OlapLoggers.PRINT_CONSOLE.warn("[printing] job (" + job.getUuid() + ") waitingUntil( " + logRemainingTimeoutMS + "ms )");
                // The page signals completion through either variable; both are checked on each
                // poll. Any failure just counts as not rendered yet.
                boolean gotIt = session.waitUntil(s -> {
                    // Short-circuit or: the second variable is read only when the first does not
                    // hold the marker.
                    boolean found = safeCompareVariable(s, "ic3printStatus") || safeCompareVariable(s, "status");
                    if (OlapLoggers.PRINT.isDebugEnabled()) {
                        OlapLoggers.PRINT.debug("[printing] checking variables status [ic3printStatus|status] " + found);
                    }
                    return found;
                }, logRemainingTimeoutMS, waitPeriodMS, true);
                OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") waitingUntil() completed");
                OlapLoggers.PRINT_CONSOLE.warn("[printing] job (" + job.getUuid() + ") waitingUntil() completed");
                // The page never reported rendered in time; the optional debug pause keeps the
                // session open for inspection before the error result is returned and the session
                // closed.
                if (!gotIt) {
                    OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + " sec.] : timeout without ic3reportRendered:true");
                    // DEBUG PRINT
                    int debugWaitTime = commandLine.getDebugWaitTime();
                    if (debugWaitTime > 0) {
                        if (OlapLoggers.PRINT.isDebugEnabled()) {
                            OlapLoggers.PRINT.debug("[printing] waiting for debugging: " + debugWaitTime + "s");
                        }
                        // The debug wait time is configured in seconds and converted to
                        // milliseconds here.
                        session.wait(1000 * debugWaitTime);
                    }
                    return new IcCubeErrorPrintJobResult(job, "timeout after " + timeout + " seconds");
                }
                // successfully rendered
                if (job.getAttachmentType() == AlertAttachmentType.WIDGET) {
                    CdPair<String, byte[]> content = exportWidgetData(session, startMS, job);
                    // Any format other than exactly "csv" (case-sensitive, null included) is
                    // reported as an xlsx spreadsheet.
                    String contentType = !"csv".equals(job.getWidgetFormat())
                            ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            : "text/csv";
                    String widgetFileName;
                    // Name precedence: the job's explicit name first, then the downloaded file's
                    // name, then the job's name again when the export returned only a generic
                    // name.
                    if (job.hasWidgetFileName()) {
                        widgetFileName = job.getWidgetFileName();
                    } else {
                        widgetFileName = content.fst != null ? content.fst : job.getWidgetFileName();
                    }
                    byte[] data = content.snd;
                    OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") print (widget) job finished in server [" + data.length + "] [" + widgetFileName + "]");
                    return new IcCubeChromePrintJobResult(job, contentType, data, widgetFileName);
                }
                // else normal 'printing' job
                byte[] content = printToPDF(session, job, commandLine);
                String contentType = "application/pdf";
                String pdfName = job.getPdfName();

                OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") print (pdf) job finished in server [" + pdfName + "]");
                return new IcCubeChromePrintJobResult(job, contentType, content, pdfName);
            } catch (LoadTimeoutException ex) {
                String message = "[printing] WaitDocReady: timeout after " + timeout + " seconds [" + ex.getMessage() + "]";
                OlapLoggers.PRINT.info(message);
                return new IcCubeErrorPrintJobResult(job, "Error printing report : " + message);
            } finally {
                // Logged on every outcome of the inner block, including timeouts and exceptions,
                // so the console log always marks the end of the job.
                OlapLoggers.PRINT_CONSOLE.warn("[printing] job (" + job.getUuid() + ") completed");
            }
        }
    }

    /**
     * Enables the Log and Runtime domains so the browser sends their events, then forwards log
     * entries, console calls and uncaught exceptions to the print console logger. Each line is
     * tagged with the job uuid, and browser levels map to matching logger levels.
     */
    private void enableLogs(Session session, IcCubePrintJob job) {
        session.getCommand().getLog().enable();
        session.getCommand().getRuntime().enable();
        String uuid = job.getUuid();
        session.addEventListener((e, value) -> {
            if (Events.LogEntryAdded.equals(e)) {
                EntryAdded entryAdded = (EntryAdded) value;
                LogEntry entry = entryAdded.getEntry();
                // English locale keeps upper-casing stable regardless of the server's default
                // locale (e.g. Turkish dotted and dotless i).
                String level = entry.getLevel().toString().toUpperCase(Locale.ENGLISH);
                // A missing URL is printed as an empty string, not as "null".
                String v = String.format("[%s] [%s] %s %s", entry.getSource(), level, entry.getText(), Objects.toString(entry.getUrl(), ""));
                switch (entry.getLevel()) {
                    case Error:
                        OlapLoggers.PRINT_CONSOLE.error("[" + uuid + "] Chrome log. console: " + v);
                        break;
                    case Warning:
                        OlapLoggers.PRINT_CONSOLE.warn("[" + uuid + "] Chrome log. console: " + v);
                        break;
                    default:
                        OlapLoggers.PRINT_CONSOLE.info("[" + uuid + "] Chrome log. console: " + v);
                }
            }
            if (Events.RuntimeConsoleAPICalled.equals(e)) {
                ConsoleAPICalled consoleCall = (ConsoleAPICalled) value;
                String type = consoleCall.getType().toString().toUpperCase(Locale.ENGLISH);
                // One log line per console argument, so console.log("a", 1) produces two lines
                // with the same type.
                for (RemoteObject next : consoleCall.getArgs()) {
                    Object val = next.getValue();
                    String v = String.format("[%s] %s %s", type, Objects.toString(next.getDescription(), ""), Objects.toString(val, ""));
                    // Debug and Trace calls go to the debug level; types other than the four named
                    // ones fall through to info.
                    switch (consoleCall.getType()) {
                        case Error:
                            OlapLoggers.PRINT_CONSOLE.error("[" + uuid + "] Chrome runtime. console: " + v);
                            break;
                        case Warning:
                            OlapLoggers.PRINT_CONSOLE.warn("[" + uuid + "] Chrome runtime. console: " + v);
                            break;
                        case Debug:
                        case Trace:
                            OlapLoggers.PRINT_CONSOLE.debug("[" + uuid + "] Chrome runtime. console: " + v);
                            break;
                        default:
                            OlapLoggers.PRINT_CONSOLE.info("[" + uuid + "] Chrome runtime. console: " + v);
                    }
                }
            }
            if (Events.RuntimeExceptionThrown.equals(e)) {
                ExceptionThrown exceptionThrown = (ExceptionThrown) value;
                ExceptionDetails details = exceptionThrown.getExceptionDetails();
                // The exception details may be absent, in which case an empty message is logged.
                String msg = details != null ? details.getText() : "";
                String v = String.format("[ERROR] unhandled exception %s", Objects.toString(msg, ""));
                OlapLoggers.PRINT_CONSOLE.error("[" + uuid + "] Chrome runtime. console: " + v);
            }
        });
    }

    /**
     * True only when the named page variable equals the render marker, ignoring case; a null value
     * compares false. Every failure is logged and reported as false, so the polling caller just
     * keeps waiting instead of aborting the job.
     */
    private boolean safeCompareVariable(Session session, String name) {
        try {
            return "ic3reportRendered:true".equalsIgnoreCase(session.getVariable(name, String.class));
        } catch (NullPointerException ex) {
            OlapLoggers.PRINT.warn("[printing] Could not access " + name + " variable (NPE)", ex);
            return false;
        } catch (CdpException ex) {
            String error = ex.getMessage();
            // A variable the page has not declared yet is an expected early state, so it is logged
            // without a stack trace.
            if (error != null && error.endsWith("is not defined")) {
                OlapLoggers.PRINT.warn("[printing] Could not access " + name + " variable (not defined)");
                return false;
            } else {
                OlapLoggers.PRINT.warn("[printing] Could not access " + name + " variable (exception)", ex);
                return false;
            }
        }
    }

    /**
     * Creates a temporary folder, routes browser downloads into it, calls the page's export
     * function for the widget, and polls the folder until a finished file appears. It returns the
     * file's name (or null for a generic name) with its bytes. Each failure throws a
     * RuntimeException, and the folder is deleted on every path once it exists.
     */
    private CdPair<String, byte[]> exportWidgetData(Session session, long startMS, IcCubePrintJob job) {
        int timeout = job.getTimeout();
        int waitPeriodMS = job.getWaitPeriodMS();
        File folder;
        try {
            CdVFileSystem vfs = directories.getVfs();
            folder = vfs.createTmpDirectory(CdVFileSystemTmpReason.CHROME_EXPORT_WIDGET, directories.getTmpDirectory__());
        } catch (IOException ex) {
            OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") could not create export widget tmp. folder", ex);
            // Thrown before the outer try, so no cleanup runs; no folder was created to delete.
            throw new RuntimeException("could not create export widget tmp. folder : " + ex.getMessage());
        }
        try {
            String widgetId = job.getWidgetId();
            String format = job.getWidgetFormat();
            // The poll lambda needs an effectively final holder it can write the found file name
            // into.
            AtomicReference<String> downloadedFileName = new AtomicReference<>();
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") generating the WIDGET data [" + widgetId + "][" + format + "] into [" + folder.getAbsolutePath() + "]");
            // EXECUTE 'setDownloadBehavior'
            // Downloads must be allowed and routed into the temporary folder before the export is
            // triggered, or the file would land elsewhere or be blocked. The served cdp4j has no
            // download events: the finished file (no more .crdownload) is looked for in the folder.
            session.getCommand().getPage().setDownloadBehavior(DownloadBehavior.Allow, folder.getAbsolutePath());
            // EXECUTE 'EXPORT TO EXCEL FILE'
            String res = session.callFunction("ic3.export.toExcel", String.class, new Object[]{widgetId, format});
            // The export function's return value is only logged; the result comes from the
            // downloaded file.
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") generating the WIDGET data [" + res + "] notified");
            // WAIT FOR THE FILE DOWNLOADED NOTIFICATION
            int timeoutMS = 1000 * timeout;
            // Same budget rule as the page waits: the time left since the job start, but never
            // below one poll period.
            int remainingTimeoutMS = Math.max(waitPeriodMS, timeoutMS - (int) (System.currentTimeMillis() - startMS));
            // The return value is ignored; on timeout the file name stays null and the check below
            // reports it as an unexpected status.
            session.waitUntil(s -> findDownloadedFile(folder, downloadedFileName), remainingTimeoutMS, waitPeriodMS, true);
            if (downloadedFileName.get() == null) {
                OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") unexpected WIDGET status [not downloaded]");
                throw new RuntimeException("unexpected WIDGET status [not downloaded]");
            }
            // check the downloaded filename
            String fileName = downloadedFileName.get();
            // Guards against an empty or blank file name before it is used to build a path.
            if (CdStringUtils.isNullOrBlank(fileName)) {
                OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") unexpected missing WIDGET filename");
                throw new RuntimeException("unexpected missing WIDGET filename");
            }
            File downloaded = new File(folder, fileName);
            // The file was seen during polling but may have been removed since, so its existence
            // is checked again before reading.
            if (!downloaded.exists()) {
                OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") unexpected missing WIDGET file [" + downloaded.getAbsolutePath() + "]");
                throw new RuntimeException("unexpected missing WIDGET file [" + downloaded.getName() + "]");
            }
            OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") generating the WIDGET data [" + res + "] completed [" + fileName + "]");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(downloaded)) {
                IOUtils.copy(in, out);
            } catch (IOException ex) {
                OlapLoggers.PRINT.error("[printing] job (" + job.getUuid() + ") unexpected WIDGET data copy error", ex);
                throw new RuntimeException("unexpected WIDGET data copy error : " + ex.getMessage());
            }
            byte[] data = out.toByteArray();
            // Names starting with "export-file." are treated as generic and returned as null so
            // the caller falls back to the job's name; e.g. "export-file.xlsx" gives null while
            // "Sales.csv" is kept.
            return new CdPair<>(!fileName.startsWith("export-file.") ? fileName : null, data);
        } finally {
            // Deletes the folder and the downloaded file after the bytes are copied, and also when
            // any of the checks above throw.
            CdVFileSystemUtils.deleteQuietly(folder);
        }
    }

    /**
     * True once the folder holds a finished download (Chrome writes into a .crdownload file and
     * renames it when done); its name is then stored.
     */
    private static boolean findDownloadedFile(File folder, AtomicReference<String> downloadedFileName) {
        // listFiles returns null when the folder is missing or unreadable, which counts as not
        // finished yet. The first regular file without the .crdownload suffix wins, and the order
        // of the listing is not guaranteed.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".crdownload")) {
                    downloadedFileName.set(file.getName());
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] printToPDF(Session session, IcCubePrintJob job, IcCubePrintJobCommandLine commandLine) {
        // Left null so the browser default applies; these locals only name the positional
        // arguments of the call below.
        Double scale = null;
        Double paperWidth = commandLine.paperWidthInches();
        Double paperHeight = commandLine.paperHeightInches();
        Double marginTop = null;
        Double marginBottom = null;
        Double marginLeft = null;
        Double marginRight = null;
        Page page = session.getCommand().getPage();
        OlapLoggers.PRINT.info("[printing] job (" + job.getUuid() + ") generating the PDF data");
        // The third argument enables printing the page background. Unset scale and margins leave
        // the browser defaults in place, while paper size comes from the command line. The served
        // cdp4j returns the PDF bytes directly.
        byte[] pdf = page.printToPDF(null, null, true, scale, paperWidth, paperHeight,
                marginTop, marginBottom, marginLeft, marginRight, null, null,
                null, null, null);
        return pdf;
    }

    @Override
    protected void onExecutePrintJobFinally(IcCubePrintJob job) {
        // Called after each job, whatever its outcome, to drop the job from the set of running
        // jobs kept by the base class.
        removeExecutingJob(job);
    }
}
