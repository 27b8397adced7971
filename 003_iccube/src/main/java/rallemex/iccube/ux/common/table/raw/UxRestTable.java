/*
 * Turns UI table input (optional options, optional headers, rows of cells) into a flat reply
 * payload: headers become a list of column names and each row becomes a list of raw cell values.
 * create is the entry point; it runs setupHeader and setupRows, then passes the options object
 * through unchanged.
 */
package rallemex.iccube.ux.common.table.raw;

import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeader;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRestTable implements UxRestReplyPayload {
    private final @Nullable UxTableOptions options;
    private final UxRestTableHeader header;
    private final List<UxRestTableRow> rows;

    public UxRestTable (
            final @Nullable UxTableOptions options
            , final UxRestTableHeader header
            , final List<UxRestTableRow> rows) {
        this.options = options;
        this.header = header;
        this.rows = rows;
    }

    public static UxRestTable create(
            final @Nullable UxTableOptions optionsUI
            , final @Nullable UxTableHeaders headerUI
            , final List<UxTableRow> rowsUI) {
        final UxRestTableHeader header = setupHeader(headerUI);
        final List<UxRestTableRow> rows = setupRows(rowsUI);
        return new UxRestTable(optionsUI, header, rows);
    }

    /**
     * A null headers object and a null header array both give an empty name list rather than null,
     * so the payload always has a header.
     */
    private static UxRestTableHeader setupHeader(@Nullable UxTableHeaders headersUI) {
        List<String> names = new ArrayList<>();
        if (headersUI != null) {
            UxTableHeader[] headers = headersUI.getHeaders();
            if (headers != null) {
                for (UxTableHeader col : headers) {
                    names.add(col.getName());
                }
            }
        }
        return new UxRestTableHeader(names);
    }

    /**
     * rowsUI and each row's cells must be non-null, since both are iterated directly; a row with
     * no cells becomes an empty list.
     */
    private static List<UxRestTableRow> setupRows(List<UxTableRow> rowsUI) {
        List<UxRestTableRow> rows = new ArrayList<>();
        for (UxTableRow rowUI : rowsUI) {
            List<Object> row = new ArrayList<>();
            for (UxTableCell cell : rowUI.getCells()) {
                row.add(cell.getValue());
            }
            rows.add(new UxRestTableRow(row));
        }
        return rows;
    }
}
