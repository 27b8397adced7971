/*
 * A JSON column type for the table parser; duplicate() copies name, data type, length and default
 * into a new column, always passing false as the primary-key flag.
 */
package com.fenvenex.utilities.parser.json;

import com.fenvenex.utilities.parser.table.absColumn;

@SuppressWarnings("serial")
public class JsonColumn extends absColumn {
	
	public JsonColumn(boolean flag) {
		super(false);
	}
	
	public JsonColumn(String name, boolean primarykey, int dataType, int length, String defaultValue) {
		super(name, primarykey, dataType, length, defaultValue);
	}

	@Override
	public absColumn duplicate() {
		return new JsonColumn(this.getName(), false, this.getDataType(), this.getLength(), this.getDefaultValue());
	}
}
