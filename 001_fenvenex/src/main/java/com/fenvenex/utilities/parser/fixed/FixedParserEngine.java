/*
 * Turns a fixed-width input stream into tables, one per record type. parse pulls events from a
 * FixedParser, gathers each line's FIELD_EVENT values into a FixedRow, and hands the row to
 * processRow when the line's NEWLINE_EVENT or the final ENDDATA_EVENT arrives. processRow finds or
 * creates the FixedTable for the row's record type, stamps the load and record ids, and in load
 * modes writes the row through assertRow, noting failures in rowInsertFailed. Once the stream is
 * drained, load modes close the tables and throw if any row failed. The specification must be set
 * before parse, since FixedParser throws without one.
 */
package com.fenvenex.utilities.parser.fixed;

import com.fenvenex.utilities.parser.fixed.impl.FixedParser;
import com.fenvenex.utilities.parser.fixed.impl.FixedSpecification;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.absParserEngine;

import java.io.InputStream;
import java.sql.SQLException;

public class FixedParserEngine extends absParserEngine {

    private boolean quoteContained = false;

    /**
     * Read only when parse builds its FixedParser, so a change during a parse does not affect that
     * parse.
     */
    private boolean trimFields = false;



    public FixedParserEngine(int parserMode){
        super(parserMode);
    }


    public boolean isQuoteContained() {
        return quoteContained;
    }

    public void setQuoteContained(boolean quoteContained) {
        this.quoteContained = quoteContained;
    }


    public boolean isTrimFields() {
        return trimFields;
    }

    @Override
    public void setTrimFields(boolean trimFields) {
        this.trimFields = trimFields;
    }

    /**
     * Shared by parse, which hands it to the FixedParser, and processRow, which uses it to pick
     * each row's record type and table name.
     */
    private FixedSpecification specification = null;

    public void setSpecification(FixedSpecification specification){
        this.specification = specification;
    }

    public FixedSpecification getSpecification(){
        return this.specification;
    }

    @Override
    public void parse(InputStream inputStream) {
        FixedParser parser = new FixedParser(inputStream,trimFields);
        parser.setSpecification(specification);
        // Reset on each parse so an insert failure from an earlier parse on this engine does not
        // make this one throw.
        rowInsertFailed = false;
        int rowNum = 1;
        int recNum = 0;
        FixedRow row = null;
        FixedTable table = null;
        while (parser.hasNext()){
            FixedParser.Event event =parser.next();
            switch (event.getEventType()){
                case FixedParser.ENDDATA_EVENT : {
                    if ((parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) && row != null) {
                        // If the input ended without a trailing newline event, the last row is
                        // still pending here; when it was already flushed, row is null and
                        // nothing is left to process.
                        processRow(row,rowNum);
                    }
                    break;
                }
                case FixedParser.FIELD_EVENT: {
                    // In modes other than these three, field values are dropped and no rows are
                    // built.
                    if (parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
                        // The row is created on a line's first field, so a line that yields no
                        // fields leaves row null and its NEWLINE_EVENT processes nothing.
                        if (row == null) {
                            row = new FixedRow();
                        }
                        // Keys are the field names FixedParser takes from the record's field map,
                        // where they are stored upper-cased.
                        row.put(event.getFieldName(),event.getValue());
                    }
                    break;
                }
                case FixedParser.NEWLINE_EVENT: {
                    if ((parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) && row != null){
                        processRow(row,rowNum);
                    }
                    // Clearing row makes the next line's fields start a new FixedRow instead of
                    // adding to the one just processed.
                    if (row != null){
                        row = null;
                    }
                }
            }
        }
        // Insert failures are only collected during the loop; they are reported here, after every
        // row was tried and the tables were closed.
        if (parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
            try {
                closeTables();
            } catch (SQLException e) {
                System.err.println(e.getMessage());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            if (rowInsertFailed) {
                throw new IllegalStateException("One or more rows could not be inserted");
            }
        }
    }

    /**
     * Chooses the row's table, creating it on first use, then stamps the row and stores or inserts
     * it. The name joins the specification and record names, e.g. specification PAY and record HDR
     * give PAY_HDR, so all rows of one record type share a table whose columns are set only when
     * it is created.
     */
    private void processRow(FixedRow row, int rowNum) {
        FixedTable table = null;
        FixedSpecification.Record recType = null;
        String tableName = null;
        if (specification != null) {
            recType = specification.getRecordType(row);
            tableName = specification.getName() + "_" + recType.getRecordName();
        }else{
            tableName = "FIXED_TABLE";
        }
        if (tables.containsKey(tableName)){
            table = (FixedTable) tables.get(tableName);
        }else{
            table = new FixedTable(tableName,true,startRecordId);
            if (recType != null) {
                for (String fieldName : recType.getFields().keySet()) {
                    FixedSpecification.Field field = recType.getField(fieldName);
                    // Every column gets length 2000 and the ignore-case flag, whatever length the
                    // field has in the specification.
                    FixedColumn column = new FixedColumn(field.getFieldName(), true, field.getFieldType(), 2000, field.getDefaultValue());
                    table.setRecordTypeName(recType.getRecordName());
                    table.addColumn(column);
                }
            }else{
                for (String key : row.keySet()){
                    // With no specification, columns are named COL_ plus each key of the first row
                    // seen, with data type 0 and an empty default.
                    FixedColumn column = new FixedColumn("COL_"+key,true,0,2000,"");
                    table.setRecordTypeName("DEFAULT");
                    table.addColumn(column);
                }
            }
            tables.put(tableName,table);
        }

        if (row != null) {
            // These two keys fill the RI_LOAD_NUM and RI_RECORD_ID columns that every FixedTable
            // constructor adds; the record id comes from the table's own counter.
            row.put("RI_LOAD_NUM", getLoadUUID());
            row.put("RI_RECORD_ID", table.bumpRecordId());
            // P_LOADDB_NODATA keeps no rows in the table but still inserts each one below.
            if (parseType != TableConstants.P_LOADDB_NODATA) {
                table.addRow(row);
            }
            if (parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
                try {
                    // A failed insert does not stop the parse; the flag makes parse throw once the
                    // input is done and the tables are closed.
                    assertRow(table, row, rowNum);
                } catch (SQLException e) {
                    rowInsertFailed = true;
                    System.err.println(e.getMessage());
                    e.printStackTrace();
                }
            }
        }



    }

}
