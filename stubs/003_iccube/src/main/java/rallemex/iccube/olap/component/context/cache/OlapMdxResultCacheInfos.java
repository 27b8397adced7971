// Stand-in for the OLAP engine's OlapMdxResultCacheInfos: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached MDX requests of a schema (to run again once it is reloaded).
 */
public class OlapMdxResultCacheInfos implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<OlapMdxResultCacheInfo> requests;

    public OlapMdxResultCacheInfos(final List<OlapMdxResultCacheInfo> requests) {
        this.requests = new ArrayList<>(requests);
    }

    public List<OlapMdxResultCacheInfo> getRequests() {
        return requests;
    }

    public boolean isEmpty() {
        return requests.isEmpty();
    }
}
