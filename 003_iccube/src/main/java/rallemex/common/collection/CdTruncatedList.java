package rallemex.common.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The first elements of a longer list; remembers whether elements were left out.
 */
public class CdTruncatedList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 4611434366106604470L;

    private final boolean truncated;

    public CdTruncatedList(Collection<? extends T> items, boolean truncated) {
        super(items);
        this.truncated = truncated;
    }

    /**
     * Whether elements were left out.
     */
    public boolean isTruncated() {
        return truncated;
    }
}
