/*
 * Action result carrying one row's cells, stored as the list passed in.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxSavedTableRow extends UxActionResult {

    private final List<UxTableCell> cells;

    public UxSavedTableRow(List<UxTableCell> cells) {
        this.cells = cells;
    }

}
