package com.fenvenex.utilities.sqlparser;

/**
 * One column named in a statement, with the alias (or name) of the table it was qualified by; an
 * unqualified column has an empty alias, and "*" stands for all columns of the table.
 */
public class SqlStatementColumn {
    String name;
    String tableAlias;

    public SqlStatementColumn(String name, String tableAlias) {
        this.name = name;
        this.tableAlias = tableAlias;
    }

    public String getName() {
        return name;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public String toString() {
        return (tableAlias == null || tableAlias.isEmpty() ? "" : tableAlias + ".") + name;
    }
}
