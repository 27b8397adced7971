/*
 * Runs a request's work on an executor while the submitting thread blocks until it ends.
 * submitAndWait submits the task, waits on the future, and then, if execute() has started, waits
 * on executeLOCK until it is done. execute() runs unsafeExecute only while there are no errors, no
 * cancelling and no future cancel, and it holds the task's schema access lock on the engine
 * context while doing so. Failures on either thread are recorded on the shared reply through
 * onRequestTaskException. The three flags are the state shared between the two threads.
 */
package rallemex.iccube.server.request.task;

import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.context.IOlapContextLoggers;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeTask;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class IcCubeServerTask
    <REQUEST extends IcCubeServerRequest, REQUEST_CONTEXT extends IcCubeServerRequestContext>
    extends IcCubeTask<REQUEST> {

    protected final REQUEST_CONTEXT requestContext;
    /**
     * execute() holds this monitor for its whole run, so the submitter cannot inspect the flags
     * mid-execution; wait() releases it.
     */
    private final Object executeLOCK = new Object();
    /**
     * Set by execute() before the run check, so the submitter knows it must wait for executedDone.
     */
    private final AtomicBoolean executeStarted = new AtomicBoolean(false);
    private final AtomicBoolean executedDone = new AtomicBoolean(false);
    private final AtomicBoolean futureCancelled = new AtomicBoolean(false);

    protected IcCubeServerTask(REQUEST_CONTEXT requestContext, REQUEST request,
                               String clientUUID, @Nullable IcCubeSchemaAccessLock lock) {
        super(request, clientUUID, lock);
        this.requestContext = requestContext;
    }

    public void markAsBusy() {
        // The context may be null here, in which case nothing is reported.
        if (requestContext != null) {
            IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
            requestStatusManager.onRequestTaskBusy(this);
        }
    }

    public void submitAndWait(IcCubeServerTaskExecutor taskExecutor) {
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapRequestId requestId = olapEngineRequestContext.getRequestId();
        OlapChattyRequest chatty = request.isChattyRequest();
        OlapRequestVerbosity verbosity = request.getVerbosity();
        OlapRequestInfo olapRequestInfo = new OlapRequestInfo(requestId, chatty, verbosity);

        OlapRequestTracker.onSubmitTaskStarted(olapRequestInfo, this);

        try {
            IcCubeRequestReply requestReply = requestContext.getRequestReply();
            // With errors already reported or a cancel in progress, nothing is submitted, so
            // executeStarted stays false and the consistency check below cannot fail.
            if (!requestReply.hasErrors() && !requestContext.isCancelling()) {
                submitAndWaitForFutureCompletion(taskExecutor);
            }

            /*
             * Once the execution has started, wait until execute() is done so that
             * the request or this task are not released while still being executed.
             */
            synchronized (executeLOCK) {
                if (executeStarted.get()) {
                    // Looping on the flag covers spurious wakeups and the ignored interrupts; the
                    // request and task are not released while execute() still runs.
                    while (!executedDone.get()) {
                        try {
                            executeLOCK.wait();
                        } catch (InterruptedException ittd) {
                            // ignore
                        }
                    }
                }
                // execute() never started although errors, cancelling and future cancel are all
                // absent, so nothing accounts for the skipped run.
                if (!executeStarted.get() && canRunUnsafeExecute()) {
                    throw new RuntimeException("internal error: task inconsistency");
                }
            }

            IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
            // Reached only after execution finished or was skipped; the tracker is still notified
            // in finally if the check above throws.
            requestStatusManager.onRequestTaskDone(this);

        } finally {
            OlapRequestTracker.onSubmitTaskDone(olapRequestInfo, this);
        }
    }

    /**
     * A rejected submission is reported as resource exhaustion, a cancelled future is only logged,
     * and an interrupt logs and cancels the request by client UUID; execution and runtime failures
     * go to the reply.
     */
    private void submitAndWaitForFutureCompletion(IcCubeServerTaskExecutor taskExecutor) {
        try {
            Future<?> future = taskExecutor.submit(this);
            future.get();
        } catch (RejectedExecutionException ree) {
            onRequestTaskException(
                new RuntimeException(
                    "icCube resource exhausted (retry later)", ree));
        } catch (CancellationException cp) {
            Logger logger = requestContext.getLogger();
            logger.error(requestContext.getLoggerInfo() + "(uuid:" + requestContext.getRequestClientUUID() + ") : task cancelled", cp);
        } catch (InterruptedException ie) {
            Logger logger = requestContext.getLogger();
            logger.error(requestContext.getLoggerInfo() + " : task interrupted", ie);
            String uuid = getRequestClientUUID();
            IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
            requestStatusManager.cancelRequestOnInterruptedException(uuid);
        } catch (ExecutionException ee) {
            onRequestTaskException(ee);
        } catch (RuntimeException re) {
            onRequestTaskException(re);
        }
    }

    private boolean canRunUnsafeExecute() {
        IcCubeRequestReply requestReply = requestContext.getRequestReply();
        return !requestReply.hasErrors() && !requestContext.isCancelling() && !futureCancelled.get();
    }

    /**
     * Final so subclasses change only unsafeExecute; the monitor is held throughout so the
     * submitter's flag check sees a finished run.
     */
    public final void execute() {
        synchronized (executeLOCK) {
            OlapEngineRequestContext olapEngineRequestContext =
                requestContext.getOlapEngineRequestContext();
            OlapRequestId requestId = olapEngineRequestContext.getRequestId();
            OlapChattyRequest chatty = request.isChattyRequest();
            OlapRequestVerbosity verbosity = request.getVerbosity();
            OlapRequestInfo olapRequestInfo = new OlapRequestInfo(requestId, chatty, verbosity);
            try {
                OlapRequestTracker.onExecuteTaskStart(olapRequestInfo, this);
                // command dependent execute
                executeStarted.set(true);
                if (canRunUnsafeExecute()) {
                    IcCubeSchemaAccessLock lock = getLock();
                    // The lock is bound to the engine context only for this run and cleared in
                    // finally, even if unsafeExecute throws.
                    olapEngineRequestContext.setSchemaAccessLock(lock);
                    try {
                        unsafeExecute();
                    } finally {
                        olapEngineRequestContext.clearAccessReadWriteLock(lock);
                    }
                }
            } catch (Exception ex) {
                onRequestTaskException(ex);
            } finally {
                // Set in finally so the waiting submitter is released on every path, including
                // exceptions.
                executedDone.set(true);
                executeLOCK.notifyAll();
                OlapRequestTracker.onExecuteTaskDone(olapRequestInfo, this);
            }
        }
    }

    protected abstract void unsafeExecute() throws Exception;

    /**
     * Makes canRunUnsafeExecute false, so a later execute() skips the work and the submitter's
     * consistency check passes.
     */
    public void onCancelFuture() {
        futureCancelled.set(true);
    }

    /**
     * Only a direct cause is examined: an ExecutionException wrapping an OutOfMemoryError triggers
     * the notification, but a deeper-nested one does not.
     */
    private void onRequestTaskException(Exception exception) {
        Throwable cause = exception.getCause();
        if (cause instanceof OutOfMemoryError) {
            notifyOutOfMemory((OutOfMemoryError) cause);
        }

        IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
        IcCubeRequestReply requestReply = requestContext.getRequestReply();

        requestReply.reportTaskException(requestStatusManager, exception);
    }

    /**
     * Logs to the server logger and raises an internal-error notification.
     */
    private void notifyOutOfMemory(OutOfMemoryError exception) {
        OlapLoggers.SERVER.error("out-of-memory", exception);
        OlapNotificationService notificationService = requestContext.getNotificationService();
        notificationService.onInternalError("out-of-memory"
            + " (review the configuration and restart the server)", exception);
    }

    public IOlapContextLoggers getLoggers() {
        return requestContext.getOlapEngineRequestContext().getLoggers();
    }
}
