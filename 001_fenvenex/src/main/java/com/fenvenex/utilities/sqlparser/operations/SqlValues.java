/*
 * Holds one or more value strings as a VALUES-typed operation. The list constructor keeps the
 * caller's list itself, while the single-string constructor wraps the value in a new one-element
 * list.
 */
package com.fenvenex.utilities.sqlparser.operations;

import java.util.ArrayList;

public class SqlValues extends absSqlOperation
{
ArrayList<String> values = null;

public SqlValues(ArrayList<String> values)
{
super(VALUES);
this.values = values;
}

public SqlValues(String value)
{
super(VALUES);
values = new ArrayList<String>();
values.add(value);
}

public String toString()
{
return "Values [" + values.toString() + "]";
}

public ArrayList<String> getValues()
{
return values;
}
}
