/*
 * Mutable span from..to within a query's text, tagged with a query id and a line number.
 */
package rallemex.iccube.gwt.base.shared.model.mdx;

import java.io.Serializable;

public class GwtMdxQueryRangeRegion implements Serializable {
    private static final long serialVersionUID = -8461617898175258213L;

    public String queryId;
    public int from;
    public int to;
    public int lineNumber;

    GwtMdxQueryRangeRegion() {
    }

    public GwtMdxQueryRangeRegion(String queryId, int from, int to, int lineNumber) {
        this.queryId = queryId;
        this.from = from;
        this.to = to;
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        return "[" + queryId + "] [" + from + ":" + to + "]";
    }

    /**
     * Shifts both ends by pos and leaves lineNumber unchanged; for example, from 4 and to 9 with
     * pos 10 become 14 and 19.
     */
    public void applyOffset(int pos) {
        from += pos;
        to += pos;
    }
}
