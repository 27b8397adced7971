/*
 * Turns a delimited input stream into table rows: parse pulls events from a DelimitedParser,
 * gathers field values into a DelimitedRow keyed by field number, and hands each finished row to
 * processRow. processRow picks or creates a table in the inherited tables map, renames fields by
 * the specification when one is set, and stamps load and record ids. For the load types it then
 * inserts the row through assertRow. A failed insert sets the shared rowInsertFailed flag, which
 * parse checks after closing the tables.
 */
package com.fenvenex.utilities.parser.delimited;

import com.fenvenex.utilities.parser.delimited.impl.DelimitedParser;
import com.fenvenex.utilities.parser.delimited.impl.DelimitedSpecification;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.absParserEngine;

import java.io.InputStream;
import java.sql.SQLException;

public class DelimitedParserEngine extends absParserEngine {

	private char delimiter = ',';
	private boolean quoteContained = false;
	private boolean trimFields = false;
	private DelimitedSpecification specification = null;

	public DelimitedParserEngine(int parseType) {
		super(parseType);
	}
	
	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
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

	public void setSpecification( DelimitedSpecification specification )
	{
		this.specification = specification;
	}
	
	public DelimitedSpecification getSpecification()
	{
		return this.specification;
	}
	
	@Override
	public void parse(InputStream inputCSV) 
	{
		// Delimiter, quote and trim settings are read here, so changing them affects only later
		// parse calls.
		DelimitedParser parser = new DelimitedParser( inputCSV, delimiter, quoteContained, trimFields );
		parser.setSpecification( specification );
		// Reset so a failure from an earlier parse on this engine does not fail this one.
		rowInsertFailed = false;
		int rowNum = 1;
		int nbrRows = 0;
		DelimitedRow row = null;
		DelimitedParser.Event evt = null;
		while( parser.hasNext() )
		{
			evt = parser.next();
			switch( evt.getEventType() )
			{
			case DelimitedParser.STARTDATA_EVENT:
				/**
				 * Setup
				 */
				/** No setup is needed */
				break;
			case DelimitedParser.FIELD_EVENT:
				/**
				 * Processing a field
				 */
				if( this.parseType == TableConstants.P_DATA || this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA )
				{
					if( row == null )
					{
						row = new DelimitedRow();
					}
					// Keys are field numbers as strings, so a line a,b gives {"1":"a","2":"b"}.
					row.put( Integer.toString( evt.getFieldNum() ), evt.getValue());
				}
				break;
			case DelimitedParser.NEWLINE_EVENT:
				/**
				 * Dispose and create a new record
				 */
				if( ( this.parseType == TableConstants.P_DATA || this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA ) && row != null )
					processRow( row, rowNum );
				// Clearing the row also stops the end-data event that follows a trailing newline
				// from processing the last line a second time.
				row = null;
				break;
			case DelimitedParser.ENDDATA_EVENT:
				/**
				 * Process the last record; table teardown follows the loop
				 */
				if( ( this.parseType == TableConstants.P_DATA || this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA ) && row != null )
					processRow( row, rowNum );
				break;
			default:
				break;
			}
		}
		
		// Tables are closed only for types 3 and 4; an SQLException is printed and rethrown, and
		// parse returns normally only when no row insert failed.
		if( this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA )
		{
			try {
				closeTables();
			} catch (SQLException e) {
				System.err.println( e.getMessage() );
				e.printStackTrace();
				throw new RuntimeException( e );
			}
			if( rowInsertFailed )
				throw new IllegalStateException( "One or more rows could not be inserted" );
		}
	}

	/**
	 * Process a row for the current record
	 * @param row
	 * @param rowNum
	 */
	private void processRow( DelimitedRow row, int rowNum )
	{
		String recordName = null;
		DelimitedSpecification.Record rt = null;
		DelimitedTable table = null;
		if( specification != null )
		{
			rt = specification.getRecordType( row );
			// For example, a specification named SALES and a record HEADER give the table name
			// SALES_HEADER, so each record type gets its own table.
			recordName = specification.getName() + "_" + rt.getRecordName();
		}
		else
		{
			recordName = "DELIM_TABLE";
		}
		
		if( this.tables.containsKey( recordName ) )
		{
			table = (DelimitedTable) this.tables.get(recordName);
		}
		else
		{
			// A table's columns are fixed by the first row that creates it: spec fields when a
			// record type is known, otherwise one COL_n column per field of that row, with type 0,
			// length 2000 and an empty default.
			table = new DelimitedTable( recordName , true, this.startRecordId );
			if( rt != null )
			{
				for( String fieldName : rt.getFields().keySet() )
				{
					DelimitedSpecification.Field ft = rt.getField( fieldName );
					DelimitedColumn column = new DelimitedColumn( ft.getFieldName(), true, 
							ft.getFieldType(), ft.getMaxLength(), ft.getDefaultValue() );
					table.setRecordTypeName( rt.getRecordName() );
					table.addColumn( column );
				}
			}
			else
			{
				for( String fieldName : row.keySet() )
				{
					DelimitedColumn column = new DelimitedColumn( "COL_" + fieldName, true, 0, 2000, "" );
					table.setRecordTypeName("DEFAULT");
					table.addColumn( column );
				}
			}
			
			this.tables.put(recordName, table);
		}
		
		if( row != null )
		{
			DelimitedRow newRow = row;
			DelimitedSpecification.Field field = null;
			if( rt != null )
			{
				/** 
				 * Convert to named fields
				 */
				newRow = new DelimitedRow();
				for( String key : row.keySet() )
				{
					try
					{
						// A field number with no spec field makes getField return null, so the put
						// throws and is swallowed, and that value is dropped.
						field = rt.getField( Integer.parseInt( key ) );
						newRow.put(  field.getFieldName().toUpperCase(), row.get( key ) );
					}
					catch (Exception e) {
						// Do nothing. Leave current field default value
					}
				}
			}
			/** 
			 * Now do any final adjustments
			 */
			newRow.put("RI_LOAD_NUM", getLoadUUID() );
			// Every row gets the load id and the table's next record id before it is stored or
			// inserted.
			newRow.put("RI_RECORD_ID", table.bumpRecordId() );
			
			// P_LOADDB_NODATA inserts into the database without keeping the row in memory.
			if( this.parseType != TableConstants.P_LOADDB_NODATA )
				table.addRow( newRow );

			if( this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA )
			{
				try {
					assertRow( table, newRow, rowNum );
				} catch (SQLException e) {
					// The failure is recorded rather than thrown, so the remaining rows are still
					// processed.
					rowInsertFailed = true;
					System.err.println( e.getMessage() );
					e.printStackTrace();
				}
			}
		}
	}
}
