// Stand-in for the OLAP engine's M_CancellingRequestManager: the engine is not part of this build.
package rallemex.iccube.cluster.master.request;

public interface M_CancellingRequestManager {

    void shutdownNow();
}
