package com.fenvenex.utilities.parser.table;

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

	//TODO: Add escaping (?)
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
			json += (first?"":", ")+"\""+escape(col)+"\":\""+escape(String.valueOf(this.get(col)))+"\"";
			first = false;
		}
		json += "}";
		return json;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
