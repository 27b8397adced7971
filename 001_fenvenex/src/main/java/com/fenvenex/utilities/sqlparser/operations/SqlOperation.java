/*
 * Wraps an operator string as an OPERATOR-typed operation; toString shows it as "Operation
 * [operator]".
 */
package com.fenvenex.utilities.sqlparser.operations;

public class SqlOperation extends absSqlOperation
{
String operation;

public SqlOperation(String operation)
{
super(OPERATOR);
this.operation = operation;
}

public String toString()
{
return "Operation [" + operation + "]";
}

public String getOperation()
{
return operation;
}
}
