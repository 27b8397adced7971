// Stand-in for the OLAP engine's M_DefaultTimeoutRequestManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.request;

/**
 * Keeps the period of the timeout configuration; the requests it would time out are MDX
 * evaluations, which this build does not run.
 */
public class M_DefaultTimeoutRequestManager implements M_TimeoutRequestManager {

    private final int periodS;
    private volatile boolean shutdown;

    public M_DefaultTimeoutRequestManager(final int periodS) {
        this.periodS = periodS;
    }

    public int getPeriodS() {
        return periodS;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public void shutdownNow() {
        shutdown = true;
    }
}
