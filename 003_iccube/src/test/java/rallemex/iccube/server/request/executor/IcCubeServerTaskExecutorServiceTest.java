package rallemex.iccube.server.request.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.IOlapContextLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class IcCubeServerTaskExecutorServiceTest {

    static class Request extends IcCubeServerRequest {
        Request() { super(OlapRequestId.next(OlapRequestType.UNKNOWN)); }
        @Override public boolean isSchemaLifeCycle() { return false; }
        @Override protected String getSchemaLifeCycleName() { return null; }
        @Override protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeServerRequestContext c) { return null; }
        @Override protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeServerRequestContext c) { return null; }
        @Override protected boolean unsafeSetupTaskSchedulingInfo(IcCubeServerRequestContext c) { return false; }
        @Override protected void setupTasks(List t, IcCubeServerRequestContext c) { }
        @Override public String getSchema() { return "Sales"; }
        @Override public String getMdxForCancelReport() { return null; }
        @Override public boolean isUiMonitored() { return false; }
        @Override public IcCubeRequestCategory getCategory() { return IcCubeRequestCategory.GVI; }
        @Override public IcCubeRequestKind getKind() { return IcCubeRequestKind.MDX; }
        @Override public String getInternalTypeName() { return "test"; }
        @Override public String getUserFriendlyTypeName() { return "test"; }
        @Override public Logger getLogger() { return Logger.getLogger("test"); }
        @Override public String getLoggerInfo() { return "test"; }
    }

    private static IcCubeServerTaskRunnableFuture task(IcCubeSchemaAccessLockMode mode) {
        final Logger logger = Logger.getLogger("test");
        final IOlapContextLoggers loggers = new IOlapContextLoggers() {
            @Override public Logger builder() { return logger; }
            @Override public Logger gwtRequest() { return logger; }
            @Override public Logger uxRequest() { return logger; }
            @Override public Logger schemaLock() { return logger; }
        };
        return new IcCubeServerTaskRunnableFuture(new IcCubeServerTaskRunnable(new IcCubeServerTask(null, new Request(), "joe", IcCubeSchemaAccessLock.create("Sales", mode)) {
            @Override protected void unsafeExecute() { }
            @Override public IOlapContextLoggers getLoggers() { return loggers; }
        }), null);
    }

    @Test
    void shutdownNowHandsBackTheReadsHeldBehindARunningWrite() {
        final IcCubeServerTaskExecutorService pool = new IcCubeServerTaskExecutorService(2);
        final BlockingQueue<Runnable> queue = pool.getQueue();
        final IcCubeServerTaskRunnableFuture write = task(IcCubeSchemaAccessLockMode.WRITE);
        final IcCubeServerTaskRunnableFuture read1 = task(IcCubeSchemaAccessLockMode.READ);
        final IcCubeServerTaskRunnableFuture read2 = task(IcCubeSchemaAccessLockMode.READ);
        queue.offer(write);
        queue.offer(read1);
        queue.offer(read2);
        assertSame(write, queue.poll()); // a worker runs the write: both reads wait behind it

        assertEquals(Set.of(read1, read2), Set.copyOf(pool.shutdownNow()));
        assertEquals(0, queue.size());
    }
}
