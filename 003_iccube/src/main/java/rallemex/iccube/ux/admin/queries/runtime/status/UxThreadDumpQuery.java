/*
 * Builds a plain-text thread dump of the running JVM and returns it as a downloadable attachment.
 * executeQuery writes everything into an in-memory PrintStream in three parts. First come any
 * threads the ThreadMXBean reports as deadlocked, then every live thread as rendered by
 * formatThreadInfo, then a closing "__" marker. The buffered bytes become the file. For each
 * thread, formatThreadInfo prints a header line, then each stack frame with the lock the top frame
 * waits on and the monitors taken at that depth, then the thread's locked synchronizers.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class UxThreadDumpQuery extends UxAdminQuery {

    protected UxThreadDumpQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);

        ThreadMXBean bean = ManagementFactory.getThreadMXBean();

        // findDeadlockedThreads returns null, not an empty array, when nothing is deadlocked, so
        // the whole deadlock section is skipped in that case.
        long[] ids = bean.findDeadlockedThreads();
        if (ids != null && ids.length > 0) {
            out.println("-------------------------------------------------------------------------------------");
            out.println("deadlock(s)");
            out.println("-------------------------------------------------------------------------------------");
            out.println();
            for (long id : ids) {
                ThreadInfo info = bean.getThreadInfo(id);
                // The JDK's own ThreadInfo summary is printed here; the custom formatter is used
                // only for the full dump below.
                out.print(info.toString());
            }
            out.println();
        }

        out.println("-------------------------------------------------------------------------------------");
        out.println("full " + "thread dump");
        out.println("-------------------------------------------------------------------------------------");
        out.println();

        // Both flags ask the JVM to record locked monitors and locked synchronizers; without them
        // getLockedMonitors and getLockedSynchronizers in formatThreadInfo would come back empty.
        ThreadInfo[] infos = bean.dumpAllThreads(true, true);
        for (ThreadInfo info : infos) {
            formatThreadInfo(out, info);
        }

        out.println();
        out.println("__");
        out.println();

        // Flushing before toByteArray makes sure all buffered text has reached the byte buffer
        // that becomes the file.
        out.flush();
        out.close();

        // The dump is delivered as a file named thread-dump.txt with a text/plain content type.
        UxFileWrapper wrapper = UxFileWrapper.forBinary("thread-dump.txt", bytes.toByteArray(), "text/plain");

        return new UxAttachmentReply(wrapper, null);
    }

    /**
     * Writes one thread with its full stack trace, held monitors and locked synchronizers.
     */
    private static void formatThreadInfo(PrintStream out, ThreadInfo threadInfo) {
        // print thread information
        out.print("\"" + threadInfo.getThreadName() + "\"");
        out.print(" prio=" + threadInfo.getPriority());
        out.print(" Id=" + threadInfo.getThreadId() + " ");
        out.print(threadInfo.getThreadState());
        // The lock name is null unless the thread is blocked on, or waiting for, some object.
        if (threadInfo.getLockName() != null) {
            out.print(" on " + threadInfo.getLockName());
        }
        // The owner is null when no thread currently holds the lock this thread is waiting for.
        if (threadInfo.getLockOwnerName() != null) {
            out.print(" owned by \"" + threadInfo.getLockOwnerName() + "\"");
            out.print(" Id=" + threadInfo.getLockOwnerId());
        }
        if (threadInfo.isSuspended()) {
            out.print(" (suspended)");
        }
        if (threadInfo.isInNative()) {
            out.print(" (in native)");
        }

        out.println();

        // print stack trace with locks
        StackTraceElement[] stackTrace = threadInfo.getStackTrace();
        MonitorInfo[] lockedMonitors = threadInfo.getLockedMonitors();
        // The loop index doubles as the stack depth, with 0 being the top frame; it is matched
        // against each monitor's locked stack depth below.
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            out.println("\tat " + ste.toString());
            // print locked monitors here
            if (i == 0 && threadInfo.getLockInfo() != null) {
                Thread.State ts = threadInfo.getThreadState();
                // RUNNABLE, NEW and TERMINATED threads fall through to default and print no wait
                // line.
                switch (ts) {
                    case BLOCKED:
                        out.println("\t-  blocked on " + threadInfo.getLockInfo());
                        break;
                    case WAITING:
                        out.println("\t-  waiting on " + threadInfo.getLockInfo());
                        break;
                    case TIMED_WAITING:
                        out.println("\t-  waiting on " + threadInfo.getLockInfo());
                        break;
                    default:
                }
            }

            // Each monitor is printed under the frame that acquired it; a monitor locked at depth
            // 2 appears after the third "at" line.
            for (MonitorInfo mi : lockedMonitors) {
                if (mi.getLockedStackDepth() == i) {
                    out.println("\t-  locked " + mi);
                }
            }
        }

        // print locked synchronizers here
        LockInfo[] locks = threadInfo.getLockedSynchronizers();
        // Ownable synchronizers are not tied to a frame, so they are listed after the whole stack,
        // and only when there is at least one.
        if (locks.length > 0) {
            out.println("\n\tNumber of locked synchronizers = " + locks.length);
            for (LockInfo li : locks) {
                out.println("\t- " + li);
            }
        }

        // A blank line separates one thread's block from the next.
        out.println();
    }
}
