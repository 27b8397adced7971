/*
 * Holds one raw table row as a list of plain cell values, in the order of the source cells.
 */
package rallemex.iccube.ux.common.table.raw;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxRestTableRow implements UxSerializable {
    private final List<Object> cells;

    public UxRestTableRow(List<Object> cells) {
        this.cells = cells;
    }

}
