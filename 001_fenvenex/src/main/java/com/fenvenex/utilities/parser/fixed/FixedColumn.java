/*
 * Column type for fixed-width tables: its constructors delegate to absColumn, and duplicate builds
 * a new column from this one's name, data type, length and default value.
 */
package com.fenvenex.utilities.parser.fixed;

import com.fenvenex.utilities.parser.table.absColumn;

public class FixedColumn extends absColumn{

    public FixedColumn(boolean isCaseInsensitive){
        super(true);
    }

    public FixedColumn(String columnName, boolean ignoreCase, int dataType,int length, String defaultValue){
        super(columnName, ignoreCase, dataType, length, defaultValue);
    }



    @Override
    public absColumn duplicate() {
        return new FixedColumn(this.getName(), true, this.getDataType(), this.getLength(), this.getDefaultValue());
    }
}
