/*
 * Table for REST data. Each constructor adds RI_LOAD_NUM and RI_RECORD_ID as RestColumn instances
 * after the base constructor has run, and duplicate copies the column layout into a new RestTable.
 */
package com.fenvenex.utilities.parser.rest;

import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;
import java.util.Iterator;

public class RestTable extends absTable {

	public RestTable(boolean caseInsensitive, long lastRecordNum) {
		super(caseInsensitive, lastRecordNum);
		RestColumn preloadColumn = new RestColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		RestColumn idColumn = new RestColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public RestTable(String tableName, boolean caseInsensitive, long lastRecordNum) {
		super(tableName, caseInsensitive, lastRecordNum);
		RestColumn preloadColumn = new RestColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		RestColumn idColumn = new RestColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	public RestTable(String tableName, boolean caseInsensitive, ArrayList<absColumn> columns, long lastRecordNum) {
		super(tableName, caseInsensitive, columns, lastRecordNum);
		RestColumn preloadColumn = new RestColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		RestColumn idColumn = new RestColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(preloadColumn);
		this.addColumn(idColumn);
	}

	@Override
	public absTable duplicate() {
		// Only the columns and the last record number are copied, not the rows. Unlike
		// JsonTable.duplicate, this does not share physicalValidationCols with the copy.
		RestTable newTable = new RestTable(this.getTableName(), this.isCaseInsensitive(), this.getLastRecordNum());
		newTable.setLastRecordNum(this.getLastRecordNum());
		Iterator<String> ci = this.getColumns().keySet().iterator();
		while (ci.hasNext()) {
			String columnName = ci.next();
			absColumn column = this.getColumn(columnName);
			// A RestColumn comes back from its duplicate method as a JsonColumn.
			absColumn newColumn = column.duplicate();
			newTable.addColumn(newColumn);
		}
		return newTable;
	}

}
