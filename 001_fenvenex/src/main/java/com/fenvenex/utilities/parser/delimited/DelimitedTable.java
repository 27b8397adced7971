/*
 * Table for delimited data whose constructors each add two bookkeeping columns, RI_LOAD_NUM and
 * RI_RECORD_ID, after any columns set up by the base class; DelimitedParserEngine fills both for
 * each row.
 */
package com.fenvenex.utilities.parser.delimited;

import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;

/**
 * A table instance for CSV files
 *
 */
public class DelimitedTable extends absTable 
{

	public DelimitedTable(boolean isCaseInsensitive, long objId) {
		super(isCaseInsensitive, objId );
		
		absColumn column = new DelimitedColumn( "RI_LOAD_NUM", isCaseInsensitive, 0, 200, "" );
		addColumn( column );
		// RI_RECORD_ID uses data type 1 and length -1, while RI_LOAD_NUM uses type 0 with length
		// 200.
		column = new DelimitedColumn( "RI_RECORD_ID", isCaseInsensitive, 1, -1, "" );
		addColumn( column );
	}

	public DelimitedTable( String tableName, boolean isCaseInsensitive, long objId ) {
		super(tableName, true, objId );
		
		absColumn column = new DelimitedColumn( "RI_LOAD_NUM", isCaseInsensitive, 0, 200, "" );
		addColumn( column );
		column = new DelimitedColumn( "RI_RECORD_ID", isCaseInsensitive, 1, -1, "" );
		addColumn( column );
	}
	
	public DelimitedTable(String tableName, boolean isCaseInsensitive, ArrayList<absColumn> columns, long objId ) {
		super(tableName, true, columns, objId );
		
		absColumn column = new DelimitedColumn( "RI_LOAD_NUM", isCaseInsensitive, 0, 200, "" );
		addColumn( column );
		column = new DelimitedColumn( "RI_RECORD_ID", isCaseInsensitive, 1, -1, "" );
		addColumn( column );
	}

	@Override
	public absTable duplicate() 
	{
		// The copy takes the name, case flag and last record number, then receives a duplicate of
		// every column of this table.
		DelimitedTable table = new DelimitedTable( getTableName(), isCaseInsensitive(), getLastRecordNum() );
		table.setLastRecordNum( getLastRecordNum() );
		for( String columnName : this.getColumns().keySet() )
		{
			absColumn column = getColumn( columnName );
			absColumn newColumn = column.duplicate();
			table.addColumn( newColumn );
		}
		return table;
	}
}
