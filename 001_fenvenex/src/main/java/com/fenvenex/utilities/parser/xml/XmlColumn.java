/*
 * Column type for tables built by the XML parser; duplicate and convertFromJson each make a new
 * XmlColumn carrying over the name, data type, length and default value of an existing column,
 * with case-insensitivity passed as true.
 */
package com.fenvenex.utilities.parser.xml;

import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.table.absColumn;

public class XmlColumn extends absColumn {

	public XmlColumn(final boolean caseInsensitive) {
		super(true);
	}

	public XmlColumn(final String name, final boolean caseInsensitive, final int dataType, final int length, final String defaultValue) {
		super(name, caseInsensitive, dataType, length, defaultValue);
	}

	public absColumn duplicate() {
		return new XmlColumn(this.getName(), true, this.getDataType(), this.getLength(), this.getDefaultValue());
	}

	public static XmlColumn convertFromJson(final JsonColumn jCol) {
		final XmlColumn xCol = new XmlColumn(jCol.getName(), true, jCol.getDataType(), jCol.getLength(), jCol.getDefaultValue());
		return xCol;
	}
}
