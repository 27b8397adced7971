/*
 * Base for the print back ends and registry of the print jobs currently running. create picks the
 * back end: when printing on the server is licensed and active, it uses the Docker service if exec
 * is IC3_PRINT_SERVER and the Chrome service otherwise; in every other case it uses the in-browser
 * service. execute registers a job in the shared executingJobs list and reports it to the request
 * status manager. It then runs the subclass's doExecutePrintJob, turning runtime and IO failures
 * into error results. Jobs stay listed, and so stay reachable through getExecutingJob for their
 * print URLs, until removeExecutingJob tears down their sessions and drops them.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.common.exception.CdException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.browser.IcCubeInBrowserPrintService;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeChromePrintService;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeDockerPrintService;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubePrintService {
    public static final String IC3_PRINT_SERVER = "ic3-print-server";

    private final boolean sessionLess;
    protected final IcCubePrintComponentConfiguration configuration;
    protected final String listeningUrl;
    /**
     * The list itself is the monitor for every read and write, since jobs are added, looked up and
     * removed from different threads.
     */
    protected final List<IcCubePrintJob> executingJobs = new ArrayList<>();

    private final boolean printOnServerAvailable;

    protected IcCubePrintService(IcCubeHttpComponent httpComponent, IcCubePrintComponent printComponent,
                                 boolean printOnServerAvailable) {
        this.sessionLess = httpComponent.isSessionLess();
        this.printOnServerAvailable = printOnServerAvailable;

        this.configuration = printComponent.getConfiguration();
        this.listeningUrl = httpComponent.getPrintListeningUrl(configuration);

        OlapLoggers.PRINT.info("[printing] active           : " + printOnServerAvailable);
        OlapLoggers.PRINT.info("[printing] URL              : [cnf:" +
                configuration.getPrintUrl() + "] [resolved:" + listeningUrl + "]");
    }

    public static IcCubePrintService create(IcCubeHttpComponent httpComponent, IcCubePrintComponent printComponent,
                                            boolean printOnServerLicensed, OlapDirectories directories,
                                            IcCubePrintComponentConfiguration configuration) {
        // Both conditions are needed for a server-side back end; a licence alone, or an active
        // configuration alone, still yields the in-browser service.
        if (printOnServerLicensed && configuration.isPrintOnServerActive()) {
            String exec = configuration.getExec();
            if (IC3_PRINT_SERVER.equals(exec)) {
                return new IcCubeDockerPrintService(httpComponent, printComponent, directories, configuration);
            } else {
                return new IcCubeChromePrintService(httpComponent, printComponent, directories, configuration);
            }
        } else {
            return new IcCubeInBrowserPrintService(httpComponent, printComponent);
        }
    }

    public boolean canRestart() {
        return false;
    }

    public boolean isPrintOnServerAvailable() {
        return printOnServerAvailable;
    }

    public abstract void setUp() throws CdException;

    public abstract void shutdownNow();

    public IcCubePrintComponentConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The job is registered before it runs and is not removed here, so it stays visible to
     * getExecutingJob after it finishes until removeExecutingJob is called.
     */
    public IcCubePrintJobResult execute(OlapBabylonService babylon, IcCubeRequestStatusManager requests,
                                        IcCubePrintJob job) throws InterruptedException {
        synchronized (executingJobs) {
            executingJobs.add(job);
        }

        requests.onRequestPrintingJobAdded(job.getRequestUUID(), job.getUuid());

        return executePrintJob(babylon, job);
    }

    /**
     * RuntimeException and IOException become an error result whose message names the attachment
     * type and the cause. InterruptedException is logged and rethrown, and the finally hook runs
     * in all three cases as well as on success.
     */
    private IcCubePrintJobResult executePrintJob(OlapBabylonService babylon, IcCubePrintJob job)
            throws InterruptedException {
        String kind = job.getAttachmentType().name();
        try {
            return doExecutePrintJob(babylon, job);
        } catch (RuntimeException ex) {
            OlapLoggers.GENERAL.error("[printing] job (" + job.getUuid() + ") printing error", ex);
            return new IcCubeErrorPrintJobResult(job, "No " + kind + " generated [error : " + ex.getMessage() + "]");
        } catch (InterruptedException ex) {
            OlapLoggers.GENERAL.error("[printing] job (" + job.getUuid() + ") printing interrupted");
            throw ex;
        } catch (IOException ex) {
            OlapLoggers.GENERAL.error("[printing] job (" + job.getUuid() + ") printing IO error", ex);
            return new IcCubeErrorPrintJobResult(job, "No " + kind + " generated [IO error : " + ex.getMessage() + " ]");
        } finally {
            onExecutePrintJobFinally(job);
        }
    }

    protected void onExecutePrintJobFinally(IcCubePrintJob job) {
    }

    protected abstract IcCubePrintJobResult doExecutePrintJob(OlapBabylonService babylon, IcCubePrintJob job)
            throws IOException, InterruptedException;

    /**
     * A timeout of zero or below means "use the configured one": setupTimeout(0) returns
     * configuration.getTimeout(), and setupTimeout(30) returns 30.
     */
    public int setupTimeout(int timeout) {
        if (timeout <= 0) {
            return this.configuration.getTimeout();
        } else {
            return timeout;
        }
    }

    /**
     * Builds a new list of status snapshots in registration order while holding the lock, so
     * callers can iterate it without locking.
     */
    public List<IcCubePrintJobStatus> getAllSortedActiveJobs() {
        List<IcCubePrintJobStatus> allStatus = new ArrayList<>();
        synchronized (executingJobs) {
            for (IcCubePrintJob executingJob : executingJobs) {
                allStatus.add(new IcCubePrintJobStatus(executingJob.getUuid(), executingJob.getRequestingPrincipal(),
                        executingJob.getStartTimeMS(), executingJob.getRequestUUID()));
            }
        }

        return allStatus;
    }

    @Nullable
    public IcCubePrintJob getExecutingJob(@Nullable String uuid) {
        synchronized (executingJobs) {
            for (IcCubePrintJob job : executingJobs) {
                if (job.getUuid().equals(uuid)) {
                    return job;
                }
            }
        }

        return null;
    }

    /**
     * An unknown UUID is a no-op.
     */
    public void removeExecutingJob(String jobUUID) {
        IcCubePrintJob job = getExecutingJob(jobUUID);
        if (job != null) {
            removeExecutingJob(job);
        }
    }

    /**
     * Cleanup order: the job's HTTP session is invalidated only when sessions are in use, then the
     * requesting principal's session is reported destroyed, then the job leaves the list. A
     * RuntimeException in either cleanup step is logged and does not stop the removal.
     */
    protected void removeExecutingJob(IcCubePrintJob job) {
        if (!sessionLess) {
            try {
                HttpSession session = job.getHttpSession();
                if (session != null) {
                    session.invalidate();
                }
            } catch (RuntimeException ex) {
                OlapLoggers.PRINT.warn("[printing] job (" + job.getUuid() +
                        ") printing : could not properly destroy the HTTP session", ex);
            }
        }

        try {
            IcCubeServerSessionContext.onSessionDestroyed(job.getRequestingPrincipalHttpSession());
        } catch (RuntimeException ex) {
            OlapLoggers.PRINT.warn("[printing] job (" + job.getUuid() +
                    ") printing : could not properly destroy the requesting principal session", ex);
        }

        synchronized (executingJobs) {
            executingJobs.remove(job);
        }
    }
}
