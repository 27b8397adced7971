package com.fenvenex.utilities.parser.table;

import com.fenvenex.utilities.string.StringUtil;

import java.util.LinkedHashMap;

/**
 * One row of data, mapping column names to values. Extends
 * {@code LinkedHashMap} so columns keep their insertion order.
 */
public abstract class absRow extends LinkedHashMap<String,Object> {

	public absRow duplicate() {
		// clone makes a shallow copy, so values are shared with the original row.
		return (absRow)this.clone();
	}

	public String toJson() {
		String json = "{";
		boolean first = true;
		for (String col : this.keySet()) {
			//Skip internally managed fields
			if (col.equalsIgnoreCase("RI_LOAD_NUM") || col.equalsIgnoreCase("RI_RECORD_ID")) {
				continue;
			}
			// Every value is written as an escaped JSON string, and null becomes "null" in
			// quotes.
			json += (first?"":", ")+"\""+StringUtil.escapeJson(col)+"\":\""+StringUtil.escapeJson(this.get(col))+"\"";
			first = false;
		}
		json += "}";
		return json;
	}

}
