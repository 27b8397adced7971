/*
 * Holds an array of filter definitions, grows it one entry at a time and finds a definition by
 * name.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.iccube.ux.UxSerializable;

public class UxFilterMetas implements UxSerializable {
    private UxFilterMeta[] filters;

    public UxFilterMetas(UxFilterMeta... filters) {
        this.filters = filters;
    }

    public void add(UxFilterMeta filter) {
        // Each add copies into a fresh array one slot longer and puts the new filter last.
        UxFilterMeta[] filters_ = new UxFilterMeta[filters.length+1];
        System.arraycopy(filters,0,filters_,0,filters.length);
        filters_[filters_.length-1] = filter;

        filters = filters_;
    }

    public UxFilterMeta[] getFilters() {
        return filters;
    }

    public UxFilterMeta getMeta(String name) {
        for (UxFilterMeta filter : filters) {
            if (filter.getName().equals(name)) {
                return filter;
            }
        }

        // The first definition with an equal name wins; an unknown name is an error rather than
        // null.
        throw new RuntimeException("internal error: missing filter meta for filter ["+name+"]");
    }
}
