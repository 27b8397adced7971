// Stand-in for the OLAP engine's OlapMdxAuditManager: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the MDX statements executed (audit).
 */
public class OlapMdxAuditManager {

    private final List<IOlapMdxAuditListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(final IOlapMdxAuditListener listener) {
        listeners.add(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }
}
