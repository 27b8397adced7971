package rallemex.common.collection;

import java.util.ArrayList;

/**
 * A list holding at most a limit of elements (-1 for no limit); remembers whether elements were
 * left out.
 */
public class CdTruncatedList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 4611434366106604470L;

    private final int limit;

    private boolean truncated;

    public CdTruncatedList(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Whether an element was refused because the limit was reached.
     */
    public boolean isTruncated() {
        return truncated;
    }

    public boolean isFull() {
        return limit >= 0 && size() >= limit;
    }

    @Override
    public boolean add(T item) {
        if (isFull()) {
            truncated = true;
            return false;
        }
        return super.add(item);
    }
}
