// Stand-in for the OLAP engine's N_OlapEngine: the engine is not part of this build.
package rallemex.iccube.cluster.node.engine;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local node's engine: it counts the MDX sessions opened on it.
 */
public class N_OlapEngine {

    private final AtomicInteger mdxSessionCount = new AtomicInteger();

    public int getMdxSessionCount() {
        return mdxSessionCount.get();
    }

    public void onMdxSessionOpened() {
        mdxSessionCount.incrementAndGet();
    }

    public void onMdxSessionClosed() {
        mdxSessionCount.decrementAndGet();
    }
}
