/*
 * Groups one or more regions of a query's text under a query id, so they can be shifted as one
 * unit. applyOffset passes the shift to each region in place, which changes the region objects the
 * caller supplied.
 */
package rallemex.iccube.gwt.base.shared.model.mdx;

import java.io.Serializable;
import java.util.Arrays;

public class GwtMdxQueryRange implements Serializable {
    private static final long serialVersionUID = -8105698165385702793L;

    private String queryId;
    private GwtMdxQueryRangeRegion[] regions;

    public GwtMdxQueryRange() {
    }

    public GwtMdxQueryRange(String queryId, int from, int to, int lineNumber) {
        // In the single-region form, the region repeats the query id.
        this(queryId, new GwtMdxQueryRangeRegion[] {new GwtMdxQueryRangeRegion(queryId, from, to, lineNumber)});
    }

    public GwtMdxQueryRange(String queryId, GwtMdxQueryRangeRegion[] regions) {
        this.queryId = queryId;
        this.regions = regions;
    }

    public String getQueryId() {
        return queryId;
    }

    public GwtMdxQueryRangeRegion[] getRegions() {
        return regions;
    }

    public void applyOffset(int pos) {
        // A range built by the no-argument constructor has null regions, and the shift is then
        // skipped.
        if (regions != null) {
            for (GwtMdxQueryRangeRegion region : regions) {
                region.applyOffset(pos);
            }
        }
    }

    @Override
    public String toString() {
        return "[" + queryId + "] " + Arrays.toString(regions);
    }
}
