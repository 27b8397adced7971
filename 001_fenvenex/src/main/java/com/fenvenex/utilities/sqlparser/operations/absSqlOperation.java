/*
 * Base for the operation nodes: each subclass passes one of the four type constants to the
 * constructor, and getOperationType returns it.
 */
package com.fenvenex.utilities.sqlparser.operations;

public abstract class absSqlOperation
{
public static final int OPERATOR = 0;
public static final int VALUES = 1;
public static final int TABLECOL = 2;
public static final int RESULT = 3;

int type;

public absSqlOperation(int type)
{
this.type = type;
}

public int getOperationType()
{
return type;
}

public abstract String toString();
}
