/*
 * Turns one spreadsheet sheet, or a list of SQL*Loader fields, into a database staging table. A
 * constructor or a load method builds an ordered column list: two or six control columns first,
 * then columns taken from a correction override, a detected header row, anonymous column positions
 * or the field list. That list then drives several outputs: the CREATE/DROP script, ALTER
 * statements for columns the database lacks, JSON column descriptors, and the batched INSERT of
 * sheet rows. The order of the column list must match the order of the INSERT parameters. The
 * control columns come from useControl, so it has to be settled before rows are loaded.
 */
package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.string.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class FBDITable
{

    private String m_workbookName;

    private String m_processName;
    private String m_processCode;
    private String m_ucmName;
    private String m_tableName;
    /**
     * Set through setThisFileName and bound as the sixth INSERT parameter when useControl is on,
     * so it must be set before loadTableData.
     */
    private String sourceFileName;

    /**
     * Filled by findFirstRowNum from the first non-empty leading cell. It is passed to
     * FBDIFindFirstRow.go and shown as the heading in toString.
     */
    private String m_tableDescName;
    private String m_ucmFileName;
    private String m_prefix;
    private Workbook m_workbook;
    private Sheet m_sheet;
    /**
     * Ordered column list: X_LOAD_ID, X_RECORD_ID, then the four process/UCM/file columns when
     * useControl is on, then the data columns. The position of each entry is its INSERT parameter
     * index.
     */
    private ArrayList<FBDIColumn> m_columns;
    
    /**
     * Accumulates ALTER statements across validateTable calls until toCreateTableString replaces
     * the list with an empty one.
     */
    private ArrayList<String> m_alters;

    private int m_foundFirstRow;    // This is the row holding the column headers

    /**
     * Holds only the CREATE TABLE statement, without the synonym and drop lines that
     * toCreateTableString also returns.
     */
    private String m_tableCreate;
    private String m_tableDrop;

    /**
     * Starts true, so every loading constructor adds the six-column control prefix. Turning it off
     * later through setUseControl rewrites the existing list.
     */
    private boolean useControl = true;

    /**
     * When true, the table is named "sheet" plus the sheet's workbook index instead of its cleaned
     * sheet name.
     */
    private boolean overrideSheetNames = false;
    /**
     * When true, columns are made one per cell position up to the widest row, and no header row is
     * searched for.
     */
    private boolean isAnonymousCols = false;


    /**
     * Builds a table from stored metadata without reading a sheet or building a column list.
     * m_prefix is assigned before setTableName because that method strips the prefix from the
     * given name.
     */
    public FBDITable(String wbName, String tableName, String ucmFileName, String processName, String processCode, String ucmName, String prefix, String tableCreate, String tableDrop)
    {
        m_workbookName = wbName;
        m_processName = processName;
        m_processCode = processCode;
        m_ucmName = ucmName;
        m_prefix = prefix;
        m_foundFirstRow = 0;
        setTableName(tableName);
        m_ucmFileName = ucmFileName;
        m_prefix = prefix;
        m_tableCreate = tableCreate;
        m_tableDrop = tableDrop;
    }

    /**
     * Records the sheet and cleaned sheet name but loads no columns, so the column list stays
     * empty until a load method runs.
     */
    public FBDITable(String wbName, Sheet sheet, String processName, String processCode, String ucmName, String prefix)
    {
        m_workbookName = wbName;
        m_tableName = cleanString(sheet.getSheetName().trim());
        m_sheet = sheet;
        m_columns = new ArrayList<FBDIColumn>();
        m_foundFirstRow = 0;
        m_processName = processName;
        m_processCode = processCode;
        m_ucmName = ucmName;
        m_prefix = prefix;
    }

    public FBDITable(String wbName, Sheet sheet, int startRow, String processName, String processCode, String ucmName, String prefix, boolean overrideSheetNames, boolean isAnonymousCols)
    {
        m_workbookName = wbName;
        this.overrideSheetNames = overrideSheetNames;
        this.isAnonymousCols = isAnonymousCols;
    
        // Scans the workbook for the first sheet whose trimmed name matches case-insensitively.
        // For example, a match at index 2 names the table "sheet2".
        if (overrideSheetNames == true)
        {
            Workbook wb = sheet.getWorkbook();
            
            for(int i = 0;i < wb.getNumberOfSheets();i++)
            {
                Sheet s = wb.getSheet(wb.getSheetName(i));
                if (s.getSheetName().trim().equalsIgnoreCase(sheet.getSheetName().trim()))
                {	
                    m_tableName = "sheet"+i;
                    break;
                }
            }
        }
        else
        {
            m_tableName = cleanString(sheet.getSheetName().trim());
        }
    
        m_sheet = sheet;
        m_columns = new ArrayList<FBDIColumn>();
        m_foundFirstRow = 0;
        m_processName = processName;
        m_processCode = processCode;
        m_ucmName = ucmName;
        m_prefix = prefix;
        // Runs last, because load builds control columns and looks up overrides from the name,
        // prefix and process values assigned above.
        load(startRow);
    }

    /**
     * Builds columns from SQL*Loader field definitions instead of a sheet. m_sheet stays null, so
     * loadTableData cannot run on this instance.
     */
    public FBDITable(Workbook wb, String wbName, ArrayList<SqlLoaderField> fields, String tableName, String processName, String processCode, String ucmName, String prefix)
    {
        m_workbookName = wbName;
        m_tableName = cleanString(tableName.trim());
        m_sheet = null;
        m_columns = new ArrayList<FBDIColumn>();
        m_foundFirstRow = 0;
        m_processName = processName;
        m_processCode = processCode;
        m_ucmName = ucmName;
        m_prefix = prefix;
        load(fields);
    }

    public void setThisFileName(String n){
        sourceFileName = n;
    }

    public int getFoundFirstRow(){
        return m_foundFirstRow;
    }

    /**
     * Turning control off removes the four process/UCM/file columns and renames X_LOAD_ID and
     * X_RECORD_ID to LOAD_ID and RECORD_ID. This keeps the two leading INSERT parameters that
     * loadTableData always binds. Data columns are re-added through addColumn, which can suffix a
     * name again if it starts with one already kept.
     */
    public void setUseControl(boolean useControl)
    {
        this.useControl = useControl;
        if (this.useControl == false && m_columns != null && m_columns.size() > 0)
        {
            ArrayList<FBDIColumn> t = new ArrayList<FBDIColumn>();
            for(FBDIColumn c : m_columns)
            {
                if ("X_PROCESS_NAME".equalsIgnoreCase(c.getColumnName()))
                {
                    continue;
                }
                else if ("X_PROCESS_CODE".equalsIgnoreCase(c.getColumnName()))
                {
                    continue;
                }
                else if ("X_UCM_NAME".equalsIgnoreCase(c.getColumnName()))
                {
                    continue;
                }
                else if ("X_FILE_NAME".equalsIgnoreCase(c.getColumnName()))
                {
                    continue;
                }
                else if ("X_LOAD_ID".equalsIgnoreCase(c.getColumnName()))
                {
                    // The column object is renamed in place, so any other holder of this
                    // FBDIColumn sees the new name too.
                    c.setColumnName("LOAD_ID");
                    t.add(c);
                }
                else if ("X_RECORD_ID".equalsIgnoreCase(c.getColumnName()))
                {
                    c.setColumnName("RECORD_ID");
                    t.add(c);
                }
                else
                {
                    addColumn(t,c);
                }
            }
            m_columns = t;
        }
    }

    public ArrayList<FBDIColumn> getColumns()
    {
        return m_columns;
    }

    /**
     * Adds control columns and then either the correction override for this table or one column
     * per field. Field columns are numbered from 1 in field order.
     */
    public void load(ArrayList<SqlLoaderField> fields)
    {
        addControlCols();

        int seq = 1;
        
        ArrayList<FBDIColumn> alOverrides = FBDICorrections.overrideCols(m_workbookName, getTableNameNoPrefix());
        if (alOverrides != null)
        {
            for(FBDIColumn c : alOverrides)
            {
                addColumn(m_columns, c);
            }
            // An override list replaces the field list completely, so the fields are ignored when
            // an override exists.
            return;
        }
        
        for(SqlLoaderField f : fields)
        {
            FBDIColumn c = new FBDIColumn(getTableNameNoPrefix(), seq++, f.getFieldName(), f.getDataType());
            addColumn(m_columns, c);
        }
    }

    /**
     * Renames a column by counting existing names that begin with its name. For example, with
     * AMOUNT already present a new AMOUNT becomes AMOUNT1, and a third becomes AMOUNT2. An
     * existing AMOUNT_DUE also counts toward a new AMOUNT.
     */
    private void addColumn(ArrayList<FBDIColumn> list, FBDIColumn c)
    {
        // Check for dups
        int count = 0;
        for(FBDIColumn c2 : list)
        {
            if (c2.getColumnName().startsWith(c.getColumnName()))
            {
                count++;
            }
        }
        if (count > 0)
        {
            // We have found a duplicate, reset the new column name
            c.setColumnName(c.getColumnName()+count);  
        }
        list.add(c);
    }

    /**
     * Builds columns from the sheet after the control columns. The sources, in order of
     * precedence, are a correction override, then the header row or the anonymous width.
     */
    public void load(int startRow)
    {
        addControlCols();
        
        ArrayList<FBDIColumn> alOverrides = FBDICorrections.overrideCols(m_workbookName, getTableNameNoPrefix());
        // Override columns are appended directly, without the duplicate renaming that addColumn
        // applies in the other branches.
        if (alOverrides != null)
        {
            for(FBDIColumn c : alOverrides)
            {
                m_columns.add(c);
            }
            
            return;
        }
    
        DataFormatter formatter = new DataFormatter();
    
        String rowAlgorithm;
        if (isAnonymousCols == true)
        {
            rowAlgorithm = "anonymous";
        }
        else
        {
            rowAlgorithm = FBDICorrections.getRowAlgorithm(getTableNameNoPrefix());
        }
    
        if (isAnonymousCols == false)
        {
            // Find the first row
            m_foundFirstRow = FBDIFindFirstRow.go(m_sheet, m_tableDescName, startRow, rowAlgorithm);
        
            Row row = m_sheet.getRow(m_foundFirstRow);
        
            for(Cell c : row)
            {
                Object o = null;
            
                FBDIColumn col;
                if (isAnonymousCols == true)
                {
                    col = new FBDIColumn(getTableNameNoPrefix(), c.getColumnIndex());
                }
                else
                {
                    col = new FBDIColumn(getTableNameNoPrefix(), row, c.getColumnIndex(), c);
                }
                // Header cells are read left to right, and the first one FBDIColumn marks invalid
                // ends the header. Any cells after it are ignored.
                if (col.isValid == false)
                {
                    break;
                }
                addColumn(m_columns, col);
            }
        }
        else
        {
            m_foundFirstRow = 0;       // Reset due to anonymous columns
            short max = 0;
            for(int i = 0;i <= m_sheet.getLastRowNum();i++)
            {
                Row row = m_sheet.getRow(i);
                if (row != null)
                {
                    // getLastCellNum is one past the last cell index, so a row whose last cell is
                    // at index 4 gives a width of 5. Rows with no cells report -1 and never raise
                    // the maximum.
                    if (row.getLastCellNum() > max)
                    {
                        max = row.getLastCellNum();
                    }
                }
            }
            // Anonymous columns are created for indexes 0 through max-1, so every row position up
            // to the widest row gets a column.
            for(int i = 0;i < max;i++)
            {
                FBDIColumn col = new FBDIColumn(getTableNameNoPrefix(), i);
                addColumn(m_columns, col);
            }
        }
    }

    /**
     * Inserts rows from firstRowNum to the last row, one batch entry per non-null row, and returns
     * how many rows were batched. Any exception ends the load, is logged and thrown as an
     * SQLException, and leaves earlier executed batches in place.
     */
    public int loadTableData(Workbook workbook, int firstRowNum, String fName, String loadId, DataConnection conn) throws SQLException
    {
        FormulaEvaluator fe = workbook.getCreationHelper().createFormulaEvaluator();
    
        int lastRowNum = m_sheet.getLastRowNum();
        int brNum = firstRowNum;
        int goodCount = 0;
        PreparedStatement ps = null;
    
        // Debug stuff
        System.out.println("num rows = " + lastRowNum);
    
        // Column names and placeholders are built in m_columns order, so there is exactly one
        // placeholder per column, control columns included.
        String m_lInsertPs = "INSERT INTO " + getTableName() + "(";
        String m_lInsertPs2 = " VALUES (";
        boolean first = true;
        for(FBDIColumn col : m_columns)
        {
            m_lInsertPs += (first == true ? "" : ",") + col.getDDBObjColumnName();
            m_lInsertPs2 += (first == true ? "" : ",") + "?";
            first = false;
        }
        m_lInsertPs += ")";
        m_lInsertPs2 += ")";
    
        try
        {
            ps = conn.prepareStatement(m_lInsertPs + m_lInsertPs2);
            for(int ii = brNum;ii <= lastRowNum;ii++)
            {
                // Sheet rows that were never created come back as null and are skipped, so they
                // take no batch entry and are not counted.
                Row row = m_sheet.getRow(ii);
                if (row == null)
                {
                    continue;
                }
            
                int colNum = 1;
                // The leading parameters must match the leading control columns: load id, then the
                // row index as the record id, then, with useControl on, four values: process
                // name, process code, UCM name and source file name.
                ps.setString(colNum++, loadId);
                // The zero-based sheet row index is the record id. For example, the fifth sheet
                // row is stored as "4".
                ps.setString(colNum++, Integer.toString(ii));
                if (useControl)
                {
                    ps.setString(colNum++, m_processName);
                
                    ps.setString(colNum++, m_processCode);
                    ps.setString(colNum++, m_ucmName);
                    ps.setString(colNum++, sourceFileName);

                }
            
                // Tracks the sheet column index the next parameter belongs to, so gaps between
                // stored cells can be padded.
                int workingColNum = 0;
                for(Cell c : row)
                {
                    CellType cellType = c.getCellType();
                
                    String o = null;
                    if ("STRING".equalsIgnoreCase(cellType.toString()))
                    {
                        o = c.getStringCellValue();
                    }
                    else if ("NUMERIC".equalsIgnoreCase(cellType.toString()))
                    {
                        double d = c.getNumericCellValue();
                        // Numbers are written in Double form, so 42 becomes "42.0". Date-formatted
                        // cells also come out as their numeric value.
                        o = Double.toString(d);
                    }
                    else if ("BOOLEAN".equalsIgnoreCase(cellType.toString()))
                    {
                        o = (c.getBooleanCellValue() ? "1" : "0");
                    }
                    else if ("BLANK".equalsIgnoreCase(cellType.toString()))
                    {
                        o = "";
                    }
                    else if ("FORMULA".equalsIgnoreCase(cellType.toString()))
                    {
                        try
                        {
                            // Evaluation stores the formula result in the cell and returns its
                            // type. A blank or error result leaves o null, which is later bound as
                            // an empty string.
                            CellType t = fe.evaluateFormulaCell(c);
                            switch(t)
                            {
                                case BOOLEAN :
                                    o = (c.getBooleanCellValue() ? "1" : "0");
                                    break;
                                case NUMERIC :
                                    o = Double.toString(c.getNumericCellValue());
                                    break;
                                case STRING :
                                    o = c.getStringCellValue();
                                    break;
                                default :
                                    break;
                            }
                        
                        }
                        catch(Exception ex)
                        {
                            // A failure while evaluating a formula does not end the row. The cell
                            // is stored as the text "error".
                            o = "error";
                        }
                        catch(Throwable t)
                        {
                            o = "error";
                        }
                    }
                    else if ("ERROR".equalsIgnoreCase(cellType.toString()))
                    {
                        o = "#REF";
                    }
                    else
                    {
                    
                        ServerLogger.error(this, "Missing handling for type [" + cellType.toString() + "]");
                        o = c.getStringCellValue();
                    }
                
                 System.out.println(workingColNum + " - " +colNum);
                
                    // Cells without gaps bind in place. With useControl on, data starts at
                    // parameter 7. For a row with cells at indexes 0 and 3, index 0 binds 7, then
                    // 8 and 9 are padded with "" and index 3 binds 10.
                    if (workingColNum == c.getColumnIndex())
                    {
                        try
                        {
                            ps.setString(colNum, (StringUtil.isValid(o) ? o : ""));
                        }
                        catch(SQLException e)
                        {
                            // A failed bind is logged and skipped, but colNum still advances so
                            // later cells keep their positions.
                            ServerLogger.error(this, "[" + colNum + "] [" + (StringUtil.isValid(o) ? o : "") + "]");
                            ServerLogger.error(this, e);
                        }
                    
                        colNum++;
                        workingColNum++;
                    }
                    else
                    {
                        // Fill skipped cells with empty values
                        while(workingColNum < c.getColumnIndex() && colNum <= m_columns.size())
                        {
                            ps.setString(colNum, "");
                            colNum++;
                            workingColNum++;
                        
                            if (workingColNum <= m_columns.size())
                            {
                                continue;
                            }
                            break;
                        }
                    
                        // The cell is bound after padding only while parameter positions remain,
                        // so cells beyond the column count are dropped here.
                        if (workingColNum <= m_columns.size() && colNum <= m_columns.size())
                        {
                            ps.setString(colNum, (StringUtil.isValid(o) ? o : ""));
                            colNum++;
                            workingColNum++;
                        }
                    }
                }
                // Need to make sure we have enough columns, since some spreadsheets
                // get funky
                while(colNum <= m_columns.size())
                {
                    // Pads the trailing parameters, so each batch entry sets all m_columns.size()
                    // parameters even when the row ends early.
                    ps.setString(colNum, "");
                    colNum++;
                }
            
                ps.addBatch();
                goodCount++;
            
                // Flushes every 1000 batched rows, so a failure later in the sheet leaves the
                // earlier flushed rows inserted.
                if ((goodCount % 1000) == 0)
                {
                    ps.executeBatch();
                }
            }
            // Sends whatever is left after the last multiple of 1000. When the count is an exact
            // multiple this batch is empty.
            if (goodCount > 0)
            {
                ps.executeBatch();
            }
        }
        catch(Exception q)
        {
            ServerLogger.error(this, q);
            System.err.println(q.getMessage());
            q.printStackTrace();
            throw new SQLException(q.getMessage(), q);
        }
        finally
        {
            try
            {
                if (ps != null)
                {
                    ps.close();
                }
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
        }
    
        return goodCount;
    }

    /**
     * Picks as the header the row with the longest run of non-empty leading cells. Rows are
     * scanned from 0 up to, but not including, the last row, and the earliest row wins a tie. It
     * returns -1 when no row starts with a non-empty cell.
     */
    private int findFirstRowNum(int startRow, String algorithmType)
    {
        int brNum = m_sheet.getLastRowNum();
        int max = 0;
        int foundFirst = -1;
        // Find max number of columns
        for(int ii = 0;ii < brNum;ii++)
        {
            Row row = m_sheet.getRow(ii);
            if (row == null)
            {
                continue;
            }
            int count = 0;
            for(Cell c : row)
            {
                DataFormatter formatter = new DataFormatter();
                String s = formatter.formatCellValue(c);
                if (count == 0)
                {
                    // Only the first cell of a row can reach this check while count is 0, because
                    // an empty cell ends the row's scan. So the description comes from the first
                    // row whose first cell has text.
                    if (StringUtil.isValid(s) && StringUtil.isValid(m_tableDescName) == false)
                    {
                        m_tableDescName = s.trim();
                    }
                }
            
                if (StringUtil.isValid(s))
                {
                    count++;
                }
                else
                {
                    if (ii <= foundFirst)
                    {
                        count = 0;
                        break;
                    }
                    // The run ended at an empty cell, so its length is compared to the best run so
                    // far. For example, a title row with 1 cell and a header row with 5 cells make
                    // the header row win.
                    if (count > max)
                    {
                        foundFirst = ii;
                        max = count;
                    }
                    break;
                }
            }
            // Handles rows whose run reaches the row's last cell without an empty cell, such as a
            // one-cell title row.
            if (count == row.getLastCellNum() || count > max)
            {
                if (ii > foundFirst && count > max)
                {
                    foundFirst = ii;
                    max = count;
                }
            }
        }
        System.err.println("------> There are at most " + max + " columns, and the first occurrence is on row " + foundFirst);
        return foundFirst;
    }

    /**
     * Converts an underscore-separated name to capitalised words, so AP_INVOICE_LINES becomes
     * ApInvoiceLines. The result is then passed through the workbook's UCM file-name correction.
     */
    public String getFName(String str)
    {
        ArrayList<String> words = StringUtil.split(str, '_');
        String ret = "";
        for(String word : words)
        {
            if (StringUtil.isValid(word))
            {
                String work = word.toLowerCase();
                String word1 = "" + work.toUpperCase().charAt(0);
                ret += (word1 + work.substring(1));
            }
        }
        return FBDICorrections.ucmFileName(m_workbookName, ret);
    }

    private void addControlCols()
    {
        // These columns get added to the front of main cols
        FBDIColumn lId = new FBDIColumn(getTableNameNoPrefix(), "X_LOAD_ID", "<<character>>");
        // X_LOAD_ID and X_RECORD_ID are always the first two columns, matching the first two
        // parameters bound in loadTableData.
        m_columns.add(lId);
        FBDIColumn iId = new FBDIColumn(getTableNameNoPrefix(), "X_RECORD_ID", "<<character>>");
        m_columns.add(iId);
        // The next four columns keep this order because loadTableData binds process name, process
        // code, UCM name and file name in the same order.
        if (useControl)
        {
            FBDIColumn processName = new FBDIColumn(getTableNameNoPrefix(), "X_PROCESS_NAME", "<<character>>");
            processName.setDefaultValue(m_processName);
            processName.setRequiredFlag(false);
            m_columns.add(processName);
            FBDIColumn processCode = new FBDIColumn(getTableNameNoPrefix(), "X_PROCESS_CODE", "<<character>>");
            processCode.setDefaultValue(m_processCode);
            processCode.setRequiredFlag(false);
            m_columns.add(processCode);
            FBDIColumn ucmName = new FBDIColumn(getTableNameNoPrefix(), "X_UCM_NAME", "<<character>>");
            ucmName.setDefaultValue(m_ucmName);
            ucmName.setRequiredFlag(false);
            m_columns.add(ucmName);
            // Uses the unprefixed, unshortened table name, so the CSV name does not include the
            // prefix.
            m_ucmFileName = getFName(m_tableName) + ".csv";
            FBDIColumn ucmFileName = new FBDIColumn(getTableNameNoPrefix(), "X_FILE_NAME", "<<character>>");
            ucmFileName.setDefaultValue(m_ucmFileName);
            ucmFileName.setRequiredFlag(false);
            m_columns.add(ucmFileName);
        }
    }

    @Override
    public String toString()
    {
        // Lists the description and table name, then one line per data column. All six control
        // columns are left out.
        String s = (StringUtil.isValid(m_tableDescName) ? m_tableDescName : "No Description") + "(" + getTableName() + ")\n";
        for(FBDIColumn col : m_columns)
        {
            if (col.getColumnName().equalsIgnoreCase("X_LOAD_ID"))
            {
                // Don't include this field
            }
            else if (col.getColumnName().equalsIgnoreCase("X_RECORD_ID"))
            {
                // Don't include this field
            }
            else if (col.getColumnName().equalsIgnoreCase("X_PROCESS_NAME"))
            {
                // Don't include this field
            }
            else if (col.getColumnName().equalsIgnoreCase("X_PROCESS_CODE"))
            {
                // Don't include this field
            }
            else if (col.getColumnName().equalsIgnoreCase("X_UCM_NAME"))
            {
                // Don't include this field
            }
            else if (col.getColumnName().equalsIgnoreCase("X_FILE_NAME"))
            {
                // Don't include this field
            }
            else
            {
                s += "    " + col.toString() + "\n";
            }
        }
        return s;
    }

    /**
     * Returns JSON objects separated by commas without enclosing brackets, one per column, control
     * columns included. Column names and types are inserted as they are.
     */
    public String getJsonResourceCols()
    {
        String s = "";
        boolean first = true;
        for(FBDIColumn col : m_columns)
        {
            s += (first == true ? "" : ",");
            s += "{";
            s += "\"name\":\"" + col.getDDBObjColumnName() + "\",";
            s += "\"label\":\"" + col.getColumnName() + "\",";
            s += "\"ordernum\":" + col.getColumnNum() + ",";
            s += "\"username\":\"" + col.getColumnName() + "\",";
            s += "\"type\":\"" + col.getDataType() + "\",";
            s += "\"maxlen\":\"\",";
            s += "\"imagenamefield\":\"\",";
            s += "\"imagename\":\"\",";
            s += "\"idfield\":\"false\",";
            s += "\"required\":\"" + (col.isRequiredFlag() == true ? "true" : "false") + "\",";
            s += "\"readonly\":\"false\",";
            s += "\"immutable\":\"false\",";
            s += "\"abstract\":\"false\",";
            s += "\"visible\":\"true\"";
            s += "}";
            first = false;
        }
        return s;
    }

    /**
     * Same column order and bracket-free joining as getJsonResourceCols, but with a shorter record
     * per column.
     */
    public String getJsonDisplayCols()
    {
        String s = "";
        boolean first = true;
        for(FBDIColumn col : m_columns)
        {
            s += (first == true ? "" : ",");
            s += "{\n    \"record\":\"column\",\n    \"name\":\"" + col.getDDBObjColumnName() + "\",\n    \"type\":\"null\",\n    \"datatype\":\"" + col.getDataType() + "\"\n}";
            first = false;
        }
        return s;
    }

    public String toCreateTableString()
    {
        return toCreateTableString(null);
    }
    
    /**
     * Reads the table's existing column names from the database catalog and queues one
     * VARCHAR(2000) ADD for each model column not found by case-insensitive name. Oracle and MySQL
     * match the upper-cased table name, and HSQL matches the name exactly.
     */
    public ArrayList<String> validateTable(String dbType, DataConnection dc) throws SQLException
    {
    	if (m_alters == null)
    	{
    		m_alters = new ArrayList<String>();
    	}
    	String tableName = getTableName();
    	String sql = "";
    	String param = tableName;
        if (dbType.equalsIgnoreCase("oracle"))
        {
        	sql = "select table_name, column_name from all_tab_cols where upper(table_name)=?";
        	param = tableName.toUpperCase(Locale.ROOT);
        }
        else if (dbType.equalsIgnoreCase("hsql"))
        {
        	sql = "select table_name, column_name from information_schema.columns where table_name=?";
        	param = tableName;
        }
        else if (dbType.equalsIgnoreCase("mysql"))
        {
        	sql = "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE upper(TABLE_NAME)=upper(?)";
        	param = tableName.toUpperCase(Locale.ROOT);
        }
        
        PreparedStatement qps = dc.prepareStatement(sql);
        qps.setString(1, param);
        ResultSet rs = qps.executeQuery();
        ArrayList<String> dbCols = new ArrayList<String>();
        while(rs.next())
        {
        	dbCols.add(rs.getString(2));
        }
                
        for(FBDIColumn col : m_columns)
        {
        	boolean found = false;
        	for(String dbname : dbCols)
        	{
        		if (col.getDDBObjColumnName().equalsIgnoreCase(dbname))
        		{
        			found = true;
        			break;
        		}
        	}
        	
        	// A column found under any case is not altered, so NAME and name count as the same
        	// column.
        	if (found == false)
        	{
        		String alter = "";
        		if (dbType.equalsIgnoreCase("oracle"))
        		{
        			alter = "ALTER TABLE " + getTableName() + " ADD ("+col.getDDBObjColumnName()+" VARCHAR2(2000))";
        		}
        		else if (dbType.equalsIgnoreCase("hsql"))
        		{
        			alter = "ALTER TABLE " + getTableName() + " ADD ("+col.getDDBObjColumnName()+" VARCHAR(2000))";
        		}
        		else if (dbType.equalsIgnoreCase("mysql"))
        		{
        			alter = "ALTER TABLE " + getTableName() + " ADD ("+col.getDDBObjColumnName()+" VARCHAR(2000))";
        		}
        		
        		m_alters.add(alter);
        	}
        }  
    	
    	return m_alters;
    }

    /**
     * Returns four newline-separated statements in order: drop synonym, drop table, create table,
     * create synonym. It also stores the drop and create statements and resets the ALTER list.
     */
    public String toCreateTableString(String userName)
    {
        String s = "DROP PUBLIC SYNONYM " + getTableName() + "\n";

        String tablePrefix = "";
        if (StringUtil.isValid(userName) == true)
        {
            tablePrefix = userName + ".";
        }
        
        m_alters = new ArrayList<String>();

        m_tableDrop = "DROP TABLE " + tablePrefix + getTableName();

        s = s + "DROP TABLE " + tablePrefix + getTableName() + "\n";
        String create = "CREATE TABLE " + tablePrefix + getTableName() + " ( \n";
        String delim = "    ";
        ArrayList<String> dbdColsused = new ArrayList<String>();
        for(FBDIColumn col : m_columns)
        {
            // These four columns are left out when control is off. This matters only if
            // setUseControl has not already removed them from the list.
            if (col.getColumnName().equalsIgnoreCase("X_PROCESS_NAME") && useControl == false)
            {
                continue;
            }
            else if (col.getColumnName().equalsIgnoreCase("X_PROCESS_CODE") && useControl == false)
            {
                continue;
            }
            else if (col.getColumnName().equalsIgnoreCase("X_UCM_NAME") && useControl == false)
            {
                continue;
            }
            else if (col.getColumnName().equalsIgnoreCase("X_FILE_NAME") && useControl == false)
            {
                continue;
            }
    
            try
            {
                String dbdColName = col.getDDBObjColumnName();
                // FBDICorrections decides whether the column is kept and under what database name.
                // Columns whose type is SKIP are left out.
                if (FBDICorrections.columnCheck(getTableNameNoPrefix(), dbdColName) == true)
                {
                    String dbdCol = FBDICorrections.columnName(getTableNameNoPrefix(), dbdColName);
                    if (StringUtil.isValid(dbdCol) && col.getDataType().equalsIgnoreCase("SKIP") == false)
                    {
                        // Counts names already used that begin with this one, so a third AMOUNT
                        // becomes AMOUNT2.
                        int idx = likeColCount(dbdColsused, dbdCol);
                        if (idx > 0)
                        {
                            String suff = Integer.toString(idx);
                            // Doing + suff below, so need to keep the name within 30 characters
                            if (dbdCol.length() <= 30 - suff.length())
                            {
                                dbdCol += suff;
                            }
                            else
                            {
                                // Truncates before appending the suffix, so a 30-character name
                                // with suffix 1 keeps its first 29 characters plus "1".
                                dbdCol = dbdCol.substring(0, 30 - suff.length()) + suff;
                            }
                        }
    
                        // The name is recorded even if toColString returns nothing, so later
                        // duplicates are still numbered past it.
                        dbdColsused.add(dbdCol);
                        String colStr = col.toColString(delim, dbdCol);
                        if (StringUtil.isValid(colStr))
                        {
                            create += colStr + "\n";
                        }
                        else
                        {
                            continue;
                        }
                        // Only the first emitted column gets the leading indent without a comma,
                        // and every later one starts with a comma.
                        delim = "  , ";
                    }
                }
            }
            catch(Exception ee)
            {
                System.err.println(ee.getMessage());
                ee.printStackTrace();
            }
        }
        create = create + ")";
        // An exception while building one column is printed and only that column is left out. The
        // rest of the statement is still built.
        m_tableCreate = create;
        s = s + create + "\n";
        s = s + "CREATE PUBLIC SYNONYM " + getTableName() + " for " + tablePrefix + getTableName() + "\n";
        return s;
    }

    public String getTableCreate()
    {
        return m_tableCreate;
    }

    public String getTableDrop()
    {
        return m_tableDrop;
    }
    
    /**
     * Counts entries that start with colbase, so exact matches and longer names sharing the prefix
     * both count.
     */
    private int likeColCount(ArrayList<String> cols, String colbase)
    {
        int count = 0;

        for(String text : cols)
        {
            if (text.startsWith(colbase) == true)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Drops hyphens, turns spaces into underscores, strips characters other than letters, digits,
     * _, $ and #, then collapses doubled underscores. For example, "Supplier - Sites" becomes
     * "Supplier_Sites".
     */
    private String cleanString(String value)
    {
        return value.replaceAll("-", "").replaceAll(" ", "_").replaceAll("[^\\p{L}\\p{N}_$#]", "").replaceAll("__", "_").replaceAll("___", "_");
    }

    public String getProcessName()
    {
        return m_processName;
    }

    public void setProcessName(String processName)
    {
        m_processName = processName;
    }

    /**
     * Shortens the name to 30 minus the prefix length before adding the prefix, so prefix XX_
     * leaves 27 characters for the name. The result is upper-cased.
     */
    public String getTableName()
    {
        String tName = ShortentDBObjectName.go(m_tableName, (m_prefix == null ? 30 : 30 - m_prefix.length()));
        return ((m_prefix == null ? "" : m_prefix) + tName).toUpperCase();
    }

    private String getTableNameNoPrefix()
    {
        String tName = ShortentDBObjectName.go(m_tableName, (m_prefix == null ? 30 : 30 - m_prefix.length()));
        return tName.toUpperCase();
    }

    /**
     * Strips a leading prefix, so m_prefix must be assigned before this is called.
     */
    public void setTableName(String tableName)
    {
        if (tableName.startsWith(m_prefix))
        {
            m_tableName = tableName.substring(m_prefix.length()).trim();
        }
        else
        {
            m_tableName = tableName.trim();
        }
    }

    public String getUcmName()
    {
        return m_ucmName;
    }

    public void setUcmName(String ucmName)
    {
        m_ucmName = ucmName;
    }

    /**
     * Set either by the first constructor or by addControlCols when control columns are built.
     */
    public String getUcmFileName()
    {
        return m_ucmFileName;
    }

    public String getDescription()
    {
        return m_tableDescName;
    }

}
