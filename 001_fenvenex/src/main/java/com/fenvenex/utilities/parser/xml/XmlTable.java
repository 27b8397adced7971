/*
 * Table type for the XML parser. After the base constructor runs, each constructor adds two
 * bookkeeping columns: RI_LOAD_NUM with data type 0 and length 200, and RI_RECORD_ID with data
 * type 1 and length -1. getColumn converts any JsonColumn it finds into an XmlColumn and stores
 * the converted column, so later lookups return the XmlColumn directly.
 */
package com.fenvenex.utilities.parser.xml;

import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;

public class XmlTable extends absTable {
	public XmlTable(final boolean caseInsensitive, final long startRecordId) {
		super(caseInsensitive, startRecordId);
		final XmlColumn RI_LOAD_NUM = new XmlColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		final XmlColumn RI_RECORD_ID = new XmlColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(RI_LOAD_NUM);
		this.addColumn(RI_RECORD_ID);
	}
	public XmlTable(final String tableName, final boolean caseInsensitive, final long startRecordId) {
		super(tableName, caseInsensitive, startRecordId);
		final XmlColumn RI_LOAD_NUM = new XmlColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		final XmlColumn RI_RECORD_ID = new XmlColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(RI_LOAD_NUM);
		this.addColumn(RI_RECORD_ID);
	}
	public XmlTable(final String tableName, final boolean caseInsensitive, final ArrayList<absColumn> columns, final long startRecordId) {
		super(tableName, caseInsensitive, columns, startRecordId);
		final XmlColumn RI_LOAD_NUM = new XmlColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
		final XmlColumn RI_RECORD_ID = new XmlColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");
		this.addColumn(RI_LOAD_NUM);
		this.addColumn(RI_RECORD_ID);
	}

	/**
	 * A null result or a column of any other type is returned as it is; only a JsonColumn is
	 * converted, and the map entry for colName is replaced with the converted column.
	 */
	public absColumn getColumn(final String colName) {
		final absColumn c = super.getColumn(colName);
		JsonColumn jCol = null;
		if (c instanceof XmlColumn) { return (XmlColumn) c; }
		else if (c instanceof JsonColumn) {
			jCol = (JsonColumn) c;
			final XmlColumn xCol = XmlColumn.convertFromJson(jCol);
			columns.replace(colName, xCol);
			return xCol;
		}
		return c;
	}

	/**
	 * The new table's constructor already adds the two bookkeeping columns; the loop then adds a
	 * duplicate of every column of this table, those two included, and the last record number is
	 * copied across.
	 */
	public absTable duplicate() {
		final XmlTable t = new XmlTable(this.getTableName(), this.isCaseInsensitive(), this.getLastRecordNum());
		t.setLastRecordNum(this.getLastRecordNum());
		t.physicalValidationCols = this.physicalValidationCols;
		for (final String colName: this.getColumns().keySet()) {
			t.addColumn(this.getColumn(colName).duplicate());
		}
		return t;
	}
}
