/*
 * Periodic task that compares heap in use with a limit given in megabytes. When the limit is
 * exceeded, it logs the figures and hands the error to the fatal error handler with code -1.
 */
package rallemex.iccube.embedded.checker;

import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.olap.loggers.OlapLoggers;

public class RamUsageChecker implements Runnable {
    private final CdFatalErrorHandler fatalErrorHandler;
    private final int limit;

    public RamUsageChecker(CdFatalErrorHandler fatalErrorHandler, int limit) {
        this.fatalErrorHandler = fatalErrorHandler;
        this.limit = limit;
    }

    @Override
    public void run() {
        // The 1024L makes the product a long, so large limits don't overflow int. For example, a
        // limit of 4096 gives 4294967296 bytes.
        long maxAmount = limit * 1024L * 1024;

        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        // Used heap is allocated heap minus its free part, not the maximum heap size.
        long usedMemory = totalMemory - freeMemory;

        if (usedMemory > maxAmount) {
            OlapLoggers.GENERAL.error("authorized memory usage exceeded [" + usedMemory + "/" + maxAmount + "]");

            fatalErrorHandler.handle("authorized memory usage exceeded", -1);
        }
    }
}
