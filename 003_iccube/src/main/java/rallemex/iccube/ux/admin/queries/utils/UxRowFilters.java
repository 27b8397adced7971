/*
 * Pairs filter metas with filter values by position and accepts a row only when every value
 * accepts the field its meta extracts from that row.
 */
package rallemex.iccube.ux.admin.queries.utils;

import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterValue;

import java.util.List;

public class UxRowFilters {
    private final List<UxFilterMeta> metas;
    /**
     * Parallel to metas: the value at each index filters the field read by the meta at the same
     * index.
     */
    private final List<UxFilterValue> filters;

    public UxRowFilters(List<UxFilterMeta> metas, List<UxFilterValue> filters) {
        this.metas = metas;
        this.filters = filters;
    }

    public int size() {
        // Counts metas only; filters must have at least as many entries, or isAccepting throws
        // IndexOutOfBoundsException.
        return metas.size();
    }

    public List<UxFilterMeta> metas() {
        return metas;
    }

    public List<UxFilterValue> filters() {
        return filters;
    }

    @SuppressWarnings("unchecked")
    public <ROW> boolean isAccepting(ROW row) {
        int size = metas.size();
        for (int ii = 0; ii < size; ii++) {
            UxFilterMeta meta = metas.get(ii);
            UxFilterValue filter = filters.get(ii);

            boolean accepted = filter.isAccepting(meta.getValue(row));
            if (!accepted) {
                return false;
            }
        }
        return true;
    }
}
