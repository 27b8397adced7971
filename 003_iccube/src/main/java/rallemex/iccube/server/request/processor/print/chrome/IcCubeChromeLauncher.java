package rallemex.iccube.server.request.processor.print.chrome;

import rallemex.common.exception.CdException;
import rallemex.iccube.olap.loggers.OlapLoggers;

import io.webfolder.cdp.logger.CdpLoggerType;
import io.webfolder.cdp.session.SessionFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Starts a headless Chrome|Chromium process listening (DevTools protocol) on 127.0.0.1 and connects
 * a cdp4j session factory to it. The static part looks for the executable once at server start:
 * a missing Chrome is only logged, printing on server is then not available but the server starts.
 */
public class IcCubeChromeLauncher {

    private static final String HOST = "127.0.0.1";

    @Nullable
    private static volatile String chromePath;

    private final String executable;
    private final List<String> options;
    private final File userDataDir;

    @Nullable
    private Process process;
    private int port;
    @Nullable
    private ExecutorService executor;

    public IcCubeChromeLauncher(String executable, List<String> options, File userDataDir) {
        this.executable = executable;
        this.options = options;
        this.userDataDir = userDataDir;
    }

    /**
     * Never throws: a server without Chrome (or without printing) must start.
     */
    public static void initialize() {
        try {
            chromePath = findChrome();
            if (chromePath != null) {
                OlapLoggers.PRINT.info("[printing] Chrome|Chromium : " + chromePath);
            } else {
                OlapLoggers.PRINT.info("[printing] Chrome|Chromium not found (printing on server not available unless configured)");
            }
        } catch (RuntimeException ex) {
            OlapLoggers.PRINT.warn("[printing] could not look for Chrome|Chromium", ex);
        }
    }

    /**
     * The executable found at initialization (or looked for now); null when none.
     */
    @Nullable
    public static String getChromePath() {
        String path = chromePath;
        if (path == null) {
            path = findChrome();
            chromePath = path;
        }
        return path;
    }

    /**
     * The "chrome_binary" system property (as cdp4j), then the usual executable names on the PATH and
     * the usual install locations.
     */
    @Nullable
    private static String findChrome() {
        String binary = System.getProperty("chrome_binary");
        if (binary != null && new File(binary).canExecute()) {
            return binary;
        }
        List<File> candidates = new ArrayList<>();
        String path = System.getenv("PATH");
        if (path != null) {
            boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("windows");
            for (String dir : path.split(File.pathSeparator)) {
                for (String name : new String[]{"google-chrome", "google-chrome-stable", "chromium", "chromium-browser", "chrome"}) {
                    candidates.add(new File(dir, windows ? name + ".exe" : name));
                }
            }
        }
        candidates.add(new File("/Applications/Google Chrome.app/Contents/MacOS/Google Chrome"));
        for (String env : new String[]{"ProgramFiles", "ProgramFiles(x86)", "LOCALAPPDATA"}) {
            String dir = System.getenv(env);
            if (dir != null) {
                candidates.add(new File(dir, "Google\\Chrome\\Application\\chrome.exe"));
            }
        }
        for (File candidate : candidates) {
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Starts the process and waits (at most connectTimeoutS seconds) until its DevTools endpoint
     * answers.
     */
    public synchronized SessionFactory launch(int connectTimeoutS, int readTimeoutMS) throws CdException {
        try {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                port = socket.getLocalPort();
            }
            List<String> command = new ArrayList<>();
            command.add(executable);
            command.add("--headless");
            command.add("--disable-gpu");
            command.add("--no-first-run");
            command.add("--no-default-browser-check");
            command.add("--remote-debugging-address=" + HOST);
            command.add("--remote-debugging-port=" + port);
            command.add("--user-data-dir=" + userDataDir.getAbsolutePath());
            command.addAll(options);
            command.add("about:blank");
            OlapLoggers.PRINT.info("[printing] starting : " + String.join(" ", command));
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            process = builder.start();
        } catch (IOException ex) {
            throw new CdException(ex, "could not start Chrome|Chromium [" + executable + "] : " + ex.getMessage());
        }
        executor = Executors.newCachedThreadPool();
        SessionFactory factory = new SessionFactory(HOST, port, 1000 * connectTimeoutS, CdpLoggerType.Log4j, executor);
        factory.setWebSocketReadTimeout(readTimeoutMS);
        long end = System.currentTimeMillis() + 1000L * connectTimeoutS;
        while (!factory.ping()) {
            if (!isAlive() || System.currentTimeMillis() > end) {
                kill();
                throw new CdException("Chrome|Chromium [" + executable + "] not reachable on " + HOST + ":" + port);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                kill();
                throw new CdException(ex, "interrupted while starting Chrome|Chromium");
            }
        }
        return factory;
    }

    public synchronized boolean isAlive() {
        return process != null && process.isAlive();
    }

    @Nullable
    public synchronized String getPID() {
        return process != null ? String.valueOf(process.pid()) : null;
    }

    public synchronized String getDebug() {
        return HOST + ":" + port + " [" + userDataDir.getAbsolutePath() + "]";
    }

    public synchronized void kill() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (process != null) {
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException ex) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
