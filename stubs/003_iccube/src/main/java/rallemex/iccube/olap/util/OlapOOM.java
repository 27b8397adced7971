// Stand-in for the OLAP engine's OlapOOM: the engine is not part of this build.
package rallemex.iccube.olap.util;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Out-of-memory watch: {@link #oom} is set once the JVM ran out of memory (in any thread).
 */
public final class OlapOOM {

    public static volatile boolean oom;

    private OlapOOM() {
    }

    public static void reset() {
        oom = false;
    }

    public static void setupUncaughtException() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            if (ex instanceof OutOfMemoryError) {
                oom = true;
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            } else {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Out-of-memory errors logged through log4j mark the JVM as out of memory too.
     */
    public static void setupLog4J() {
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            @Override
            protected void append(final LoggingEvent event) {
                if (event.getThrowableInformation() != null && event.getThrowableInformation().getThrowable() instanceof OutOfMemoryError) {
                    oom = true;
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
    }
}
