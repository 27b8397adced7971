package com.fenvenex.utilities.parser.json;

import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class JsonRow extends absRow {
	public JsonRow() {
		super();
	}
	
	/**
	 * Every value is written as a quoted string, with keys and values escaped for JSON.
	 */
	public String toJsonString() {
		String json = "{";
		boolean first = true;
		for(String key: this.keySet()) {
			json += (first? "" : ",") +
					"\"" + 
					StringUtil.escapeJson(key) +
					"\":\"" +
					StringUtil.escapeJson(this.get(key)) +
					"\"";
			
			first = false;
		}
		
		json += "}";
		
		return(json);
	}
	
	public static ArrayList<JsonRow> getInstances(String json) throws TableParseException {
		// The parameter is parsed as JSON, and the rows come only from the "top"
		// table; if that table is missing, the loop below throws a NullPointerException.
		ParserEngine pe = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
    	pe.parse(new ByteArrayInputStream(json.getBytes()));
    	JsonTable table = (JsonTable)pe.getTables().get("top");
		ArrayList<JsonRow> list = new ArrayList<JsonRow>();
		
		for(absRow row: table.getRows()) {
			list.add((JsonRow)row);
		}
		
		return(list);
	}
	
	public long getRecordId() {
		long id = 0;
		// Unboxing throws NullPointerException when the row has no record id, and a
		// ClassCastException when the value is not a Long.
		id = (Long)this.get("RI_RECORD_ID");
		
		return(id);
	}
	
	public long getParentId() {
		long id = 0;
		// Same as getRecordId: a row with no parent id, such as one in a top-level table, throws
		// here.
		id = (Long)this.get("RI_PARENT_ID");
		
		return(id);
	}
}
