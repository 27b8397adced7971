/*
 * Table for relational data, built like JsonTable. Each constructor adds the RI_LOAD_NUM and
 * RI_RECORD_ID columns, as JsonColumn instances, after the base constructor has run. tableType is
 * a free string that callers set, and duplicate copies the column layout into a new table.
 */
package com.fenvenex.utilities.parser.rdbms;

import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;
import java.util.Iterator;

public class RdbmsTable extends absTable {

	/**
	 * Starts empty, so getTableType returns "" until it is set.
	 */
	private String tableType = "";
	public RdbmsTable(boolean caseInsensitive, long lastRecordNum) {
		super(caseInsensitive, lastRecordNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public RdbmsTable(String tableName, boolean caseInsensitive, long lastRecordNum) {
		super(tableName, caseInsensitive, lastRecordNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public RdbmsTable(String tableName, boolean caseInsensitive, ArrayList<absColumn> columns, long lastRecordNum) {
		super(tableName, caseInsensitive, columns, lastRecordNum);
		JsonColumn preloadColumn = new JsonColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		JsonColumn idColumn = new JsonColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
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

	@Override
	public absTable duplicate() {
		// The copy is built as a JsonTable, so this class's tableType is not carried over. Only
		// the columns and the last record number are copied, not the rows.
		JsonTable newTable = new JsonTable(this.getTableName(), this.isCaseInsensitive(), this.getLastRecordNum());
		newTable.setLastRecordNum(this.getLastRecordNum());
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
