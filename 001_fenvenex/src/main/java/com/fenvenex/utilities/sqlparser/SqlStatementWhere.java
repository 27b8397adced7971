/*
 * Represents one entry of the handler's where stack, tagged OPERATION, TABLECOL or RIGHTCOMPARE by
 * the constructor that built it; fields that constructor does not set stay null.
 */
package com.fenvenex.utilities.sqlparser;

import com.fenvenex.utilities.string.StringUtil;

public class SqlStatementWhere {
    private String type;
    private String op;
    private String tableAlias;
    private String column;
    private String rightcompare;
 
    public SqlStatementWhere(String op) {
        type = "OPERATION";
        this.op = op;
    }
    
    public SqlStatementWhere(String tableAlias, String column) {
        type = "TABLECOL";
        this.tableAlias = tableAlias;
        this.column = column;
    }
    
    /**
     * The int argument only selects this overload over the two-String constructor and is not
     * stored.
     */
    public SqlStatementWhere(int i, String rightcompare) {
        type = "RIGHTCOMPARE";
        this.rightcompare = rightcompare;
    }    

    @Override
    public String toString() {
        // Each null becomes a single space before its field goes to StringUtil.rpad with width 15,
        // giving one aligned row per entry for printWhereStack.
        return StringUtil.rpad( getType() == null ? " " : getType(), 15, " ") + 
                ": " + StringUtil.rpad( getOp() == null ? " " : getOp(), 15, " ") + 
                " : " + StringUtil.rpad( getTableAlias() == null ? " " : getTableAlias() , 15, " ") + 
                " : " + StringUtil.rpad( getColumn() == null ? " " : getColumn(), 15, " ") + 
                " : " + StringUtil.rpad( getRightcompare() == null ? " " : getRightcompare(), 15, " ");
    }

    public String getType() {
        return type;
    }

    public String getOp() {
        return op;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumn() {
        return column;
    }

    public String getRightcompare() {
        return rightcompare;
    }
}
