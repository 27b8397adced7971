package rallemex.iccube.server.request.processor.print.chrome;

import rallemex.common.exception.CdException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;

import io.webfolder.cdp.session.Session;
import io.webfolder.cdp.session.SessionFactory;
import io.webfolder.cdp.type.browser.GetVersionResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The headless Chrome used by the print service: started at setup (and restarted on demand), it
 * runs at most maxActiveCount print jobs at once (one permit and one browser context per job).
 */
public class IcCubeChromeProxy {

    private final OlapDirectories directories;
    private final IcCubePrintComponentConfiguration configuration;
    private final Semaphore permits;
    /**
     * The jobs holding a permit, so that a permit is released once per job whatever happens.
     */
    private final Set<String> permitHolders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger jobCountTotal = new AtomicInteger();
    private final AtomicInteger jobCountUptime = new AtomicInteger();

    @Nullable
    private volatile IcCubeChromeLauncher launcher;
    @Nullable
    private volatile SessionFactory factory;
    @Nullable
    private volatile GetVersionResult version;
    @Nullable
    private volatile Date startTime;
    @Nullable
    private File userDataDir;

    public IcCubeChromeProxy(OlapDirectories directories, IcCubePrintComponentConfiguration configuration) {
        this.directories = directories;
        this.configuration = configuration;
        this.permits = new Semaphore(configuration.getMaxActiveCount(), true);
    }

    public synchronized void setup() throws CdException {
        start();
    }

    /**
     * Unless forced, a running Chrome is kept.
     */
    public synchronized void restart(boolean force) throws CdException {
        if (!force && isRunning()) {
            return;
        }
        stop();
        start();
    }

    public synchronized void shutdownNow() {
        stop();
    }

    private void start() throws CdException {
        String exec = configuration.getExec();
        String executable = CdStringUtils.isNotNullAndNotBlank(exec) ? exec : IcCubeChromeLauncher.getChromePath();
        if (executable == null) {
            throw new CdException("Chrome|Chromium not found (set the print component exec)");
        }
        List<String> options = new ArrayList<>();
        String execOptions = configuration.getExecOptions();
        if (CdStringUtils.isNotNullAndNotBlank(execOptions)) {
            options.addAll(Arrays.asList(execOptions.trim().split("\\s+")));
        }
        try {
            userDataDir = Files.createTempDirectory(directories.getTmpDirectory__().toPath(), "ic3-chrome-profile-").toFile();
        } catch (IOException ex) {
            throw new CdException(ex, "could not create the Chrome|Chromium profile folder : " + ex.getMessage());
        }
        IcCubeChromeLauncher newLauncher = new IcCubeChromeLauncher(executable, options, userDataDir);
        SessionFactory newFactory = newLauncher.launch(configuration.getExecConnectTimeoutS(), configuration.getReadingTimeoutMS());
        launcher = newLauncher;
        factory = newFactory;
        startTime = new Date();
        jobCountUptime.set(0);
        try (Session session = newFactory.create()) {
            version = session.getCommand().getBrowser().getVersion();
        } catch (RuntimeException ex) {
            OlapLoggers.PRINT.warn("[printing] could not read the Chrome|Chromium version", ex);
        }
        OlapLoggers.PRINT.info("[printing] Chrome|Chromium started [pid:" + newLauncher.getPID() + "] [" + newLauncher.getDebug() + "]");
    }

    private void stop() {
        SessionFactory oldFactory = factory;
        factory = null;
        version = null;
        startTime = null;
        if (oldFactory != null) {
            try {
                oldFactory.close();
            } catch (RuntimeException ex) {
                OlapLoggers.PRINT.warn("[printing] could not close the Chrome|Chromium connection", ex);
            }
        }
        IcCubeChromeLauncher oldLauncher = launcher;
        launcher = null;
        if (oldLauncher != null) {
            oldLauncher.kill();
        }
        if (userDataDir != null) {
            FileUtils.deleteQuietly(userDataDir);
            userDataDir = null;
        }
    }

    public int getMaxActiveCount() {
        return configuration.getMaxActiveCount();
    }

    public boolean isRunning() {
        IcCubeChromeLauncher current = launcher;
        return factory != null && current != null && current.isAlive();
    }

    @Nullable
    public GetVersionResult getVersion() {
        return version;
    }

    @Nullable
    public String getPID() {
        IcCubeChromeLauncher current = launcher;
        return current != null ? current.getPID() : null;
    }

    @Nullable
    public String getDebug() {
        IcCubeChromeLauncher current = launcher;
        return current != null ? current.getDebug() : null;
    }

    @Nullable
    public Date getStartTime() {
        return startTime;
    }

    public int getJobCountTotal() {
        return jobCountTotal.get();
    }

    public int getJobCountUptime() {
        return jobCountUptime.get();
    }

    /**
     * Available permits over the maximum, e.g. "3/4".
     */
    public String getPermitCount() {
        return permits.availablePermits() + "/" + getMaxActiveCount();
    }

    public void onPrintingJobStarted() {
        jobCountTotal.incrementAndGet();
        jobCountUptime.incrementAndGet();
    }

    /**
     * Waits (at most the configured print timeout) for a permit, then creates the browser context of
     * the job. Null when Chrome is not running or no permit was given; disposeBrowserContext releases
     * the permit in every case.
     */
    @Nullable
    public String createBrowserContext(String jobUuid) throws InterruptedException {
        if (!permits.tryAcquire(configuration.getTimeout(), TimeUnit.SECONDS)) {
            OlapLoggers.PRINT.warn("[printing] job (" + jobUuid + ") no permit available [" + getPermitCount() + "]");
            return null;
        }
        permitHolders.add(jobUuid);
        SessionFactory current = factory;
        if (current == null) {
            return null;
        }
        try {
            return current.createBrowserContext();
        } catch (RuntimeException ex) {
            // The caller disposes nothing when this throws: the permit is released here.
            if (permitHolders.remove(jobUuid)) {
                permits.release();
            }
            throw ex;
        }
    }

    public void disposeBrowserContext(String jobUuid, @Nullable String browserContext) {
        try {
            SessionFactory current = factory;
            if (browserContext != null && current != null) {
                current.disposeBrowserContext(browserContext);
            }
        } catch (RuntimeException ex) {
            OlapLoggers.PRINT.warn("[printing] job (" + jobUuid + ") could not dispose the browser context [" + browserContext + "]", ex);
        } finally {
            if (permitHolders.remove(jobUuid)) {
                permits.release();
            }
        }
    }

    @Nullable
    public Session createSession(String browserContext) {
        SessionFactory current = factory;
        if (current == null) {
            return null;
        }
        return current.create(browserContext);
    }
}
