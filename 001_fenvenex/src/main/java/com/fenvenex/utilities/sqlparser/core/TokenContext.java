package com.fenvenex.utilities.sqlparser.core;

/**
 * Where in the statement the engine is when it calls a listener: the whole statement, its type
 * (0 select, 1 insert, 2 update, 3 delete) and the clause being walked.
 */
public class TokenContext {

    private final String statement;
    private final int statementType;
    private String clause;

    public TokenContext(String statement, int statementType) {
        this.statement = statement;
        this.statementType = statementType;
    }

    public String getStatement() {
        return statement;
    }

    public int getStatementType() {
        return statementType;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    @Override
    public String toString() {
        return "TokenContext [type=" + statementType + ", clause=" + clause + "]";
    }
}
