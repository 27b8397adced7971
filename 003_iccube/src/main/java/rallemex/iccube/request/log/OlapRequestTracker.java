package rallemex.iccube.request.log;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Follows a request through its steps (servlet, processing, task submission and execution) and
 * writes each step with its elapsed time to the REQUEST logger at debug level.
 */
public final class OlapRequestTracker {

    private static final Logger LOGGER = OlapLoggers.REQUEST;

    /**
     * Start time (nanos) of each request being tracked.
     */
    private static final Map<OlapRequestId, Long> STARTED = new ConcurrentHashMap<>();

    private OlapRequestTracker() {
    }

    public static void onServletStarted(OlapRequestInfo info) {
        started(info, "servlet started");
    }

    public static void onServletDone(OlapRequestInfo info) {
        done(info, "servlet done");
    }

    public static void onInternalSubmitStarted(OlapRequestInfo info) {
        started(info, "internal submit started");
    }

    public static void onInternalSubmitDone(OlapRequestInfo info) {
        done(info, "internal submit done");
    }

    public static void onInternalFired(OlapRequestInfo info) {
        log(info, "internal fired");
    }

    public static void onRequestProcessStarted(String sessionId, OlapRequestInfo info, @Nullable String trackingInfo) {
        log(info, "process started (session:" + sessionId + ")" + (trackingInfo != null ? " " + trackingInfo : ""));
    }

    public static void onRequestProcessDone(OlapRequestInfo info) {
        log(info, "process done");
    }

    public static void onSubmitTasksStarted(OlapRequestInfo info, Object executor, int taskCount) {
        log(info, "submit " + taskCount + " task(s) started");
    }

    public static void onSubmitTasksDone(OlapRequestInfo info, Object executor) {
        log(info, "submit task(s) done");
    }

    public static void onSubmitTaskStarted(OlapRequestInfo info, Object task) {
        log(info, "submit task started [" + task.getClass().getSimpleName() + "]");
    }

    public static void onSubmitTaskDone(OlapRequestInfo info, Object task) {
        log(info, "submit task done [" + task.getClass().getSimpleName() + "]");
    }

    public static void onExecuteTaskStart(OlapRequestInfo info, Object task) {
        log(info, "execute task started [" + task.getClass().getSimpleName() + "] thread [" + Thread.currentThread().getName() + "]");
    }

    public static void onExecuteTaskDone(OlapRequestInfo info, Object task) {
        log(info, "execute task done [" + task.getClass().getSimpleName() + "]");
    }

    private static void started(OlapRequestInfo info, String step) {
        STARTED.put(info.getRequestId(), System.nanoTime());
        log(info, step);
    }

    private static void done(OlapRequestInfo info, String step) {
        log(info, step);
        STARTED.remove(info.getRequestId());
    }

    private static void log(OlapRequestInfo info, String step) {
        if (LOGGER.isDebugEnabled() && OlapLoggers.isDebugEnabled(info.getChattyRequest(), info.getVerbosity())) {
            Long start = STARTED.get(info.getRequestId());
            String elapsed = start != null ? " +" + ((System.nanoTime() - start) / 1_000_000) + "ms" : "";
            LOGGER.debug("[" + info.getRequestId() + "] " + step + elapsed);
        }
    }
}
