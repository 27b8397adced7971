/*
 * Holds a table name and a column name as a RESULT-typed operation. The table data starts as null
 * and is attached later through setTableData, so getTableData returns null until that call.
 */
package com.fenvenex.utilities.sqlparser.operations;

import com.fenvenex.utilities.parser.table.absTable;

public class SqlResult extends absSqlOperation
{
String table;
String column;

absTable tableData = null;

public SqlResult(String table, String column)
{
super(RESULT);
this.table = table;
this.column = column;
}

public String toString()
{
return "Result [" + table + "].[" + column + "]";
}

public void setTableData(absTable tableData)
{
this.tableData = tableData;
}

public absTable getTableData()
{
return tableData;
}

public String getTable()
{
return table;
}

public String getColumn()
{
return column;
}
}
