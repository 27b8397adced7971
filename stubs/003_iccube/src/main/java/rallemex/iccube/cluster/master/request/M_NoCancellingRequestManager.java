// Stand-in for the OLAP engine's M_NoCancellingRequestManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.request;

public final class M_NoCancellingRequestManager implements M_CancellingRequestManager {

    public static final M_NoCancellingRequestManager INSTANCE = new M_NoCancellingRequestManager();

    private M_NoCancellingRequestManager() {
    }

    @Override
    public void shutdownNow() {
    }
}
