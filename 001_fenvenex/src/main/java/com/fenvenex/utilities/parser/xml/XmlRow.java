/*
 * Row type for the XML parser, adding nothing to absRow.
 */
package com.fenvenex.utilities.parser.xml;

import com.fenvenex.utilities.parser.table.absRow;

public class XmlRow extends absRow {
	public XmlRow() { }
}
