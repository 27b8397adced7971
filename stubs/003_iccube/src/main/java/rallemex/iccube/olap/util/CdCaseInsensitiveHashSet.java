// Stand-in for the OLAP engine's CdCaseInsensitiveHashSet: the engine is not part of this build.
package rallemex.iccube.olap.util;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A set of strings that compare ignoring case.
 */
public class CdCaseInsensitiveHashSet extends TreeSet<String> {

    private static final long serialVersionUID = 1L;

    public CdCaseInsensitiveHashSet(final Collection<String> values) {
        super(String.CASE_INSENSITIVE_ORDER);
        addAll(values);
    }
}
