/*
 * Table for one fixed-width record type. Each constructor runs the matching absTable constructor
 * and then adds two bookkeeping columns, RI_LOAD_NUM (data type 0, length 200) and RI_RECORD_ID
 * (data type 1, length -1), which FixedParserEngine fills on each row. duplicate builds a new
 * table with the same name, case flag and last record number, then adds a copy of each column.
 */
package com.fenvenex.utilities.parser.fixed;

import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;

public class FixedTable extends absTable{

    public FixedTable (boolean ignoreCase, long maxRecId){
        super(ignoreCase,maxRecId);
        FixedColumn column = new FixedColumn("RI_LOAD_NUM",ignoreCase,0,200,"");
        FixedColumn column2 = new FixedColumn("RI_RECORD_ID", ignoreCase,1,-1,"");
        this.addColumn(column);
        this.addColumn(column2);
    }

    public FixedTable (String tableName, boolean ignoreCase, long maxRecId){
        super(tableName, ignoreCase,maxRecId);
        FixedColumn column = new FixedColumn("RI_LOAD_NUM",ignoreCase,0,200,"");
        FixedColumn column2 = new FixedColumn("RI_RECORD_ID", ignoreCase,1,-1,"");
        this.addColumn(column);
        this.addColumn(column2);
    }

    public FixedTable (String tableName, boolean ignoreCase, ArrayList<absColumn> columns, long maxRecId){
        super(tableName, ignoreCase,columns,maxRecId);
        FixedColumn column = new FixedColumn("RI_LOAD_NUM",ignoreCase,0,200,"");
        FixedColumn column2 = new FixedColumn("RI_RECORD_ID", ignoreCase,1,-1,"");
        this.addColumn(column);
        this.addColumn(column2);
    }

    @Override
    public absTable duplicate() {
        FixedTable newt = new FixedTable(this.getTableName(),this.isCaseInsensitive(),this.getLastRecordNum());
        newt.setLastRecordNum(this.getLastRecordNum());
        // The new table already has its two RI_ columns, so their copies go through addColumn
        // again; how a repeated name is handled is up to absTable.
        for (String key : this.getColumns().keySet()){
            newt.addColumn(this.getColumn(key).duplicate());
        }
        return newt;
    }


}
