// Stand-in for the OLAP engine's CdCaseInsensitiveHashMap: the engine is not part of this build.
package rallemex.iccube.olap.util;

import java.util.TreeMap;

/**
 * A map whose keys compare ignoring case (the key first put is kept).
 */
public class CdCaseInsensitiveHashMap<V> extends TreeMap<String, V> {

    private static final long serialVersionUID = 1L;

    public CdCaseInsensitiveHashMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
