/*
 * Describes a column reference as a TABLECOL-typed operation, with the table name, alias and
 * column fixed by the constructor. A function name and its parameter list are optional and stay
 * null unless their setters are called.
 */
package com.fenvenex.utilities.sqlparser.operations;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;

public class SqlTableCol extends absSqlOperation
{
String table;
String tableAlias;
String column;
String function;

ExpressionList<Expression> functionParams;

public SqlTableCol(String table, String tableAlias, String column)
{
super(TABLECOL);
this.table = table;
this.tableAlias = tableAlias;
this.column = column;
}

public String toString()
{
// The function name and its parameters are left out of this text form, so two references that
// differ only in function print the same.
return "Column [" + table + "][" + tableAlias + "].[" + column + "]";
}

public String getTable()
{
return table;
}

public String getTableAlias()
{
return tableAlias;
}

public String getColumn()
{
return column;
}

public String getFunction()
{
return function;
}

public void setFunction(String function)
{
this.function = function;
}

public ExpressionList getFunctionParams()
{
return functionParams;
}

public void setFunctionParams(ExpressionList functionParams)
{
this.functionParams = functionParams;
}
}
