/*
 * Column type for relational tables that passes its settings to absColumn; duplicate copies the
 * name, data type, length and default value into a new JsonColumn that is case-sensitive.
 */
package com.fenvenex.utilities.parser.rdbms;

import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.table.absColumn;

public class RdbmsColumn extends absColumn {

	public RdbmsColumn(boolean caseInsensitive) {
		super(false);
	}

	public RdbmsColumn(String name, boolean caseInsensitive, int dataType, int length, String defaultValue) {
		super(name, caseInsensitive, dataType, length, defaultValue);
	}

	@Override
	public absColumn duplicate() {
		JsonColumn column = new JsonColumn(this.getName(), false, this.getDataType(), this.getLength(), this.getDefaultValue());
		return column;
	}

}
