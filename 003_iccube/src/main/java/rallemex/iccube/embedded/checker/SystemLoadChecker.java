package rallemex.iccube.embedded.checker;

import rallemex.common.utils.CdSystemUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

// --- logs the system load average while a request has a timeout
public class SystemLoadChecker implements Runnable {
    private final IcCubeRequestStatusManager requests;

    public SystemLoadChecker(IcCubeServerApplicationContext context) {
        this.requests = context.getRequestStatusManager();
    }

    @Override
    public void run() {
        // --- compute load average only if needed
        if (requests.hasRequestWithTimeout()) {
            // Three values are requested; all three indexes are read below.
            double[] loads = CdSystemUtils.getSystemLoadAverage(3);

            OlapLoggers.GENERAL.info("[Load] load average %.2f %.2f %.2f".formatted(loads[0], loads[1], loads[2]));
        }
    }
}
