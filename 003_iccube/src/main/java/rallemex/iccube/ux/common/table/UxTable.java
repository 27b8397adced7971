/*
 * Table of rows with optional headers, options and multi-selection actions. Every static create
 * call ends in the four-argument factory. That factory first sorts the rows by the options'
 * orderBy column, then cuts out the requested page, and stores only that page. A built table is
 * turned into a REST table by toRestFormat, or into a downloadable UTF-8 CSV file by
 * asFileWrapper. That method translates the header names through the babylon service and writes
 * each cell value's string form.
 */
package rallemex.iccube.ux.common.table;

import com.opencsv.CSVWriter;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.table.raw.UxRestTable;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTable extends UxActionResult {

    /**
     * When null, neither sorting nor paging is applied.
     */
    @Nullable
    private final UxTableOptions     options;
    /**
     * When null, sorting is skipped and the CSV has no header line.
     */
    @Nullable
    private final UxTableHeaders     header;
    private final List<UxTableRow>   rows;
    /**
     * Actions available to select multiple rows.
     */
    @Nullable
    private final List<UxAction>     multiSelectionActions;

    private UxTable(@Nullable UxTableOptions options,
                    @Nullable UxTableHeaders header,
                    List<UxTableRow> rows,
                    @Nullable List<UxAction> multiSelectionActions) {
        this.options = options;
        this.header = header;
        this.rows = rows;
        this.multiSelectionActions = multiSelectionActions;
    }

    /**
     * Returns the stored list. After paging this is a new list of that page; without paging it is
     * the caller's list, possibly sorted in place.
     */
    public List<UxTableRow> getRows() {
        return this.rows;
    }

    @Override
    public UxRestTable toRestFormat() {
        return UxRestTable.create(options, header, rows);
    }

    /**
     * Writes into a new temporary file in the resolved tmp directory, then wraps it as an OLAP
     * file with the "text/csv" content type. An IOException is logged and rethrown unchecked, with
     * the same message.
     */
    public UxFileWrapper asFileWrapper(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        try {
            OlapDirectoriesResolved directories = context.getResolvedDirectories();
            CdVFileSystem vfs = directories.getVfs();
            File file = vfs.createTmpFileForDownload(directories.getTmpDirectory(), "csv");

            // UTF-8 is set explicitly, so the output does not depend on the platform default
            // charset.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            CSVWriter csv = new CSVWriter(new BufferedWriter(writer));

            if (header != null) {
                UxTableHeader[] headers = this.header.getHeaders();
                String[] line = new String[headers.length];
                // The header name, not the caption, is what gets translated into the CSV line.
                for (int ii = 0; ii < line.length; ii++) {
                    line[ii] = babylon.translate(headers[ii].getName());
                }
                csv.writeNext(line);
            }

            for (UxTableRow row : rows) {
                List<UxTableCell> cells = row.getCells();
                String[] line = new String[cells.size()];
                for (int ii = 0; ii < line.length; ii++) {
                    UxTableCell cell = cells.get(ii);
                    Object value = cell.getValue();
                    // A null value stays a null entry in the line array.
                    if (value != null) {
                        line[ii] = value.toString();
                    }
                }
                csv.writeNext(line);
            }

            // Flushing and closing before the file is wrapped ensures all buffered rows are on
            // disk when it is read.
            csv.flush();
            csv.close();

            // The file system is rooted at the temp file's parent, so the file can be opened by
            // its bare name.
            OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), file.getParentFile());
            OlapFile file_ = fs.create(file.getName());

            return UxFileWrapper.forOlapFile(file_, file.getName(), "text/csv", true);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] IO error while generating the CSV file", ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * A mutable ArrayList, so the table can be sorted in place like any other.
     */
    public static UxTable empty() {
        return create(new ArrayList<>());
    }

    public static UxTable create(List<UxTableRow> rows) {
        return create(null, null, rows);
    }

    public static UxTable create(@Nullable UxTableHeaders header, List<UxTableRow> rows) {
        return create(null, header, rows);
    }

    public static UxTable create(@Nullable UxTableOptions options, @Nullable UxTableHeaders header, List<UxTableRow> rows) {
        return create(options, header, rows, null);
    }

    /**
     * The order matters: sorting runs before paging, so a page is taken from the sorted sequence.
     * When sorting applies, the caller's list is reordered in place and must be mutable.
     */
    public static UxTable create(@Nullable UxTableOptions options,
                                 @Nullable UxTableHeaders header,
                                 List<UxTableRow> rows,
                                 @Nullable List<UxAction> multiSelectionActions) {
        List<UxTableRow> sortedRows = sortRows(options, header, rows);
        List<UxTableRow> paginatedRows = paginateRows(options, header, sortedRows);
        return new UxTable(options, header, paginatedRows, multiSelectionActions);
    }

    /**
     * Rows are returned unchanged when header or options is null, orderBy is blank, or no header
     * matches it (index below zero). Missing order direction defaults to asc.
     */
    private static List<UxTableRow> sortRows(@Nullable UxTableOptions options, @Nullable UxTableHeaders header, List<UxTableRow> rows) {
        if ((header == null) || (options == null)) {
            return rows;
        }
        String orderBy = options.getOrderBy();
        if (CdStringUtils.isNullOrBlank(orderBy)) {
            return rows;
        }
        UxTableSortType order = options.getOrderX(UxTableSortType.asc);

        int col = header.getHeaderIndex(orderBy);
        if (col < 0) {
            return rows;
        }
        return sort(rows, order, col);
    }

    /**
     * Page is zero-based. Example: page 2 and pageSize 10 give from 20 and to 30, so rows 20 to 29
     * are copied. With 25 rows only 20 to 24 are copied, and a page past the end gives an empty
     * list. If either value is null, the full list is returned.
     */
    private static List<UxTableRow> paginateRows(@Nullable UxTableOptions options, @Nullable UxTableHeaders header, List<UxTableRow> rows) {
        if (options == null) {
            return rows;
        }
        Integer page = options.getPage();
        Integer pageSize = options.getPageSize();
        if ((page == null) || (pageSize == null)) {
            return rows;
        }

        int from = page * pageSize;
        int to = from + pageSize;

        List<UxTableRow> paginatedRows = new ArrayList<>();
        for (int rowNumber = from ; (rowNumber < to) && (rowNumber < rows.size()) ; rowNumber++) {
            UxTableRow row = rows.get(rowNumber);
            paginatedRows.add(row);
        }
        return paginatedRows;
    }

    /**
     * Sorts the given list in place and returns the same list. A row with fewer cells than col
     * compares as a null cell, which goes first when ascending. Descending negates each
     * comparison, so those rows go last.
     */
    public static List<UxTableRow> sort(List<UxTableRow> rows, UxTableSortType order, int col) {
        rows.sort((row1, row2) -> {
            List<UxTableCell> cells1 = row1.getCells();
            List<UxTableCell> cells2 = row2.getCells();
            UxTableCell cell1 = (col < cells1.size()) ? cells1.get(col) : null;
            UxTableCell cell2 = (col < cells2.size()) ? cells2.get(col) : null;
            int cmp = UxTableCell.compare(cell1, cell2);
            return order == UxTableSortType.asc ? cmp : -cmp;
        });
        return rows;
    }

}
