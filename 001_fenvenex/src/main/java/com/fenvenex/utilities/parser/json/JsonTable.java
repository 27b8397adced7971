/*
 * Holds parsed JSON data as an absTable. Each constructor adds the RI_LOAD_NUM and RI_RECORD_ID
 * columns once the base constructor has run. makeRow builds a row that carries a fresh record id
 * and a link back to its parent row, and it registers the parent columns on the table as it goes.
 * duplicate copies the column layout into a new JsonTable. tableType is free text that callers set
 * and read.
 */
package com.fenvenex.utilities.parser.json;

import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;
import java.util.Iterator;

public class JsonTable extends absTable {

	public static String JSON_TABTYPE_TOP = "T";
	public static String JSON_TABTYPE_ARRAY = "A";
	public static String JSON_TABTYPE_OBJECT = "O";
	/**
	 * Starts empty, so getTableType returns "" until setTableType is called.
	 */
	private String tableType = "";
	
	public JsonTable(boolean caseInsensitive, long lastRecNum) {
		super(caseInsensitive, lastRecNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public JsonTable(String tableName, boolean caseInsensitive, long lastRecNum) {
		super(tableName, caseInsensitive, lastRecNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public JsonTable(String tableName, boolean caseInsensitive, ArrayList<absColumn> columns, long lastRecNum) {
		super(tableName, caseInsensitive, columns, lastRecNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	@Override
	public String toString() {
		// Gives the name and the current row count; for example, a table "items" holding 3 rows
		// prints items(3).
		return getTableName() + "(" + this.getRows().size() + ")";
	}

	/**
	 * @return the tableType
	 */
	public String getTableType() {
		return tableType;
	}

	/**
	 * @param tableType the tableType to set
	 */
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

		
	/**
	 * The row is only built, not added to the table, so the caller must store it. Each call adds
	 * the RI_PARENT_ID and RI_PARENT_NAME columns to the table again and advances the record id
	 * through bumpRecordId.
	 */
	public JsonRow makeRow(long parentRowId, String parentName) {
		JsonRow newRow = new JsonRow();
		newRow.put("RI_RECORD_ID", super.bumpRecordId());
		String colName = "RI_PARENT_ID";
		absColumn column = new JsonColumn(colName, false, 1, -1, "");
		this.addColumn(column);
		newRow.put(colName, parentRowId);
		colName = "RI_PARENT_NAME";
		column = new JsonColumn(colName, false, 0, 200, "");
		this.addColumn(column);
		newRow.put(colName, parentName);
		return newRow;
	}

	@Override
	public absTable duplicate() {
		// Copies only the column layout and the record counter; the rows stay with the original.
		JsonTable newTable = new JsonTable(this.getTableName(), this.isCaseInsensitive(), this.getLastRecordNum());
		newTable.setLastRecordNum(this.getLastRecordNum());
		// Assigns the same reference, so both tables share one validation-column object.
		newTable.physicalValidationCols = this.physicalValidationCols;
		Iterator<String> ci = this.getColumns().keySet().iterator();
		while (ci.hasNext()) {
			String columnName = ci.next();
			absColumn column = this.getColumn(columnName);
			// Each column copies itself through its own duplicate method.
			absColumn newColumn = column.duplicate();
			newTable.addColumn(newColumn);
		}
		return newTable;
	}
}
