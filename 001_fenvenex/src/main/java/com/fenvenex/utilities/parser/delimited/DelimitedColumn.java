/*
 * Column type for delimited-file tables; both constructors hand their values to the base class,
 * and duplicate makes a copy.
 */
package com.fenvenex.utilities.parser.delimited;

import com.fenvenex.utilities.parser.table.absColumn;

public class DelimitedColumn extends absColumn {

	public DelimitedColumn(boolean isCaseInsensitive) {
		super( true );
	}
	
	public DelimitedColumn(String columnName, boolean isCaseInsensitive,
			int dataType, int maxLength, String defaultValue) {
		super(columnName, isCaseInsensitive, dataType, maxLength, defaultValue);
	}

	@Override
	public absColumn duplicate() 
	{
		// The copy keeps the name, data type, length and default value.
		DelimitedColumn column = new DelimitedColumn( getName(), true, getDataType(), getLength(), getDefaultValue());
		return column;
	}

}
