// Stand-in for the OLAP engine's M_DefaultCancellingRequestManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.request;

/**
 * Keeps the period and timeout of the cancelling configuration; the requests it would cancel are
 * MDX evaluations, which this build does not run.
 */
public class M_DefaultCancellingRequestManager implements M_CancellingRequestManager {

    private final int periodS;
    private final int timeoutS;
    private volatile boolean shutdown;

    public M_DefaultCancellingRequestManager(final int periodS, final int timeoutS) {
        this.periodS = periodS;
        this.timeoutS = timeoutS;
    }

    public int getPeriodS() {
        return periodS;
    }

    public int getTimeoutS() {
        return timeoutS;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public void shutdownNow() {
        shutdown = true;
    }
}
