// Stand-in for the OLAP engine's M_NoTimeoutRequestManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.request;

public final class M_NoTimeoutRequestManager implements M_TimeoutRequestManager {

    public static final M_NoTimeoutRequestManager INSTANCE = new M_NoTimeoutRequestManager();

    private M_NoTimeoutRequestManager() {
    }

    @Override
    public void shutdownNow() {
    }
}
