/*
 * Result holding one page of browsed rows with the page size and number used to read it.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.table.UxTable;

public class UxTablePage extends UxActionResult {

    private final int pageSize;
    private final int pageNumber;
    private final UxTable data;

    /**
     * Empty page with page size 100 and page number 1, used when there is nothing to browse.
     */
    public UxTablePage() {
        this(1_00, 1, UxTable.empty());
    }

    public UxTablePage(int pageSize, int pageNumber, UxTable data) {
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.data = data;
    }

}
