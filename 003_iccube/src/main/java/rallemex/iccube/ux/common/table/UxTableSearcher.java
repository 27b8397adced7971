/*
 * Binds one search text to a row searcher so callers can test rows with isAccepting(row) alone;
 * each call delegates with the stored text.
 */
package rallemex.iccube.ux.common.table;

public class UxTableSearcher
{
    private final String              searchText;
    private final UxTableRowSearcher  searcher;

    public UxTableSearcher(
        final String searchText, final UxTableRowSearcher searcher ) {

        this.searchText = searchText;
        this.searcher = searcher;
    }

    public <ROW> boolean isAccepting(
        final ROW row ) {

        return searcher.isAccepting(row, searchText);
    }
}
