/*
 * Collects the tables, selected columns and where-clause pieces of one SQL string by acting as the
 * listener that SqlParserEngine.parse calls back while it parses. Three stacks hold the results.
 * Boolean flags record which clause is being read, so the same handleColumn callback lands in the
 * select list or in the where stack depending on which of enterStatement, handleTable or
 * startWhere ran last. Callers construct the handler or call setStatement, then call parse, then
 * read the results through the getters, the has-checks or popWhereStack.
 */
package com.fenvenex.utilities.sqlparser;

import com.fenvenex.utilities.sqlparser.core.ParseException;
import com.fenvenex.utilities.sqlparser.core.SqlParserEngine;
import com.fenvenex.utilities.sqlparser.core.TokenContext;

import java.util.Stack;

public class SqlStatementHandler implements SqlParserEngineListener {
    
    // toggle this for debug messages
    // uses System.out.println
    private boolean _debug = true;
    
    /**
     * Only read by parse(); setStatement replaces it and clears the results collected for the
     * previous statement.
     */
    private String m_theStatement = null;
    /**
     * Filled by handleColumn and handleSelectFullRecord; toArray lists entries in push order,
     * which gives getColName its one-based positions.
     */
    private Stack<SqlStatementColumn> m_cols;
    /**
     * Holds TABLECOL, OPERATION and RIGHTCOMPARE entries in the order the parser reports them;
     * popWhereStack hands them back newest first.
     */
    private Stack<SqlStatementWhere> m_whereStack;
    private Stack<SqlStatementTable> m_tables;
    private Object _curOp;
    
    /**
     * enterStatement for a select, handleTable and startWhere each set exactly one of these three
     * flags and clear the other two; enterStatement for insert, update or delete leaves them as
     * they were.
     */
    private boolean inParseCols = false;    // Columns in a select clause
    private boolean inParseTables = false;  // Tables in a select clause
    private boolean inParseWhere = false;   // Where clause statement
    private boolean m_selectFullRecord = false;
    private int m_statementType;
    
    
    public SqlStatementHandler(String sql) {
        m_theStatement = sql;
        m_cols = new Stack<>();
        m_whereStack = new Stack<>();
        m_tables = new Stack<>();
    }
    
    /**
     * Clears the stacks and the full-record flag but not the clause flags or the statement type,
     * so results from the previous parse do not mix into the next one; call it before parse when
     * reusing one handler.
     */
    public void setStatement(String sql) {
        m_theStatement = sql;
        m_cols.clear();
        m_whereStack.clear();
        m_tables.clear();
        m_selectFullRecord = false;
    }
    
    /**
     * Runs the engine with this handler as listener, so the stacks fill as a side effect, and
     * returns the result text the engine produces.
     */
    public String parse() throws Exception {
        return SqlParserEngine.parse(m_theStatement, this).getResult();
    }
 
    // Retrieve the tables in the from clause
    public Stack<SqlStatementTable> getTables() {
        return m_tables;
    }
    
    // Retrieve the columns in a select clause
    public Stack<SqlStatementColumn> getColumns() {
        return m_cols;
    }

    public boolean isFullRecord() {
        return m_selectFullRecord;
    }
    
    public void printTables() {
        Object[] tt = m_tables.toArray();

        for (int i = 0; i < tt.length; i++) {
           System.out.println((i+1) + " : " + tt[i]);
        }        
    }
    
    // Does this table exist is the from clause
    // Compares without case
    public boolean hasTable(String tableName) {
        // Scans the tables in push order and matches names ignoring case, so 'Users' finds a table
        // pushed as 'USERS'; an empty stack returns false.
        Object[] tt = m_tables.toArray();

        for (int i = 0; i < tt.length; i++) {
           if ( ((SqlStatementTable)tt[i]).getName().equalsIgnoreCase(tableName) ) return true;
        }     
        return false;
    }

    public void printCols() {
        Object[] cols = m_cols.toArray();
        
        for (int i = 0; i < cols.length; i++) {
           System.out.println((i+1) + " : " + cols[i]);
        }
    }
    
    /**
     * The index is one-based and must be at least 1: with three columns, index 1 gives the first
     * pushed column's name, while index 4 fails 3 < 3 and returns the literal string "null" rather
     * than a null reference.
     */
    public String getColName(int index) {
        Object[] cols = m_cols.toArray();
        
        if ( index - 1 < cols.length ) return ((SqlStatementColumn)cols[index-1]).getName();
        
        return "null";
    }
    
    public Object[] getSelectedCols() {
        return m_cols.toArray();
    }

    // Does this column exist is the select clause
    // Compares without case
    public boolean hasCol(String colName) {
        Object[] cols = m_cols.toArray();
 
        for (int i = 0; i < cols.length; i++) {
           if (((SqlStatementColumn)cols[i]).getName().equalsIgnoreCase(colName) ) return true;
        }       
        return false;        
    } 
    
    public void printWhereStack() {
        Object[] whereStack = m_whereStack.toArray();

        for (int i = 0; i < whereStack.length; i++) {
           System.out.println((i+1) + " : " + ((SqlStatementWhere) whereStack[i]).toString());
        }
    }
   
    public Object[] getWhereStack() {
        return m_whereStack.toArray();
    }
    
    /**
     * Stack.pop throws EmptyStackException when nothing is left, so check hasMoreWhere first; for
     * a where clause reported as column, operator, then right value, the first pop returns the
     * RIGHTCOMPARE entry.
     */
    public SqlStatementWhere popWhereStack() {
        logMessage("popWhereStack");
        
        return m_whereStack.pop();
    }
    
    public boolean hasMoreWhere() {
        return m_whereStack.isEmpty() ? false : true;
    }
    
    public SqlStatementWhere peekWhereStack() {
        return m_whereStack.peek();
    }
    
    // statement types: 0 select, 1 insert, 2 update, 3 delete
    @Override
    public void enterStatement(TokenContext context, int statementType) {
        logMessage("enterStatement");
        
        // Only a select start resets the clause flags, putting the handler into column mode so the
        // select-list columns reported next land in m_cols; unknown codes are only logged.
        switch(statementType) {
            case 0:
                logMessage("SELECT STATEMENT");
                m_statementType = 0;
                
	        inParseCols = true;
                inParseTables = false;
                inParseWhere = false;
                
            break;
            case 1:
                logMessage("INSERT STATEMENT");
                m_statementType = 1;
            break;
            case 2:
                logMessage("UPDATE STATEMENT");
                m_statementType = 2;
            break;
            
            case 3:
                logMessage("DELETE STATEMENT");
                m_statementType = 3;
            break;
            default:
                logMessage("Unknown Statement Type");
            break;
        }
        
    }

    @Override
    public void exitStatement(TokenContext context, int statementType, StringBuffer statement) {
        logMessage("exitStatement");

        switch(statementType) {
            case 0:
                logMessage("END SELECT STATEMENT");

            break;
            case 1:
                logMessage("END INSERT STATEMENT");
            break;
            case 2:
                logMessage("END UPDATE STATEMENT");
            break;
            
            case 3:
                logMessage("END DELETE STATEMENT");
            break;
            default:
                logMessage("END Unknown Statement Type");
            break;
        }
    
    }
    
    @Override
    public void handleTable(TokenContext context, StringBuffer tableName, StringBuffer alias) throws ParseException {
        logMessage("Table: " + tableName);
        
        // In table mode, handleColumn calls after the first table is reported store nothing until
        // startWhere runs.
        inParseCols = false;
        inParseTables = true;
        inParseWhere = false;
        
        // The alias buffer must not be null, since toString is called on it.
        SqlStatementTable table = new SqlStatementTable(tableName.toString(), alias.toString());
        m_tables.push(table);
    }
    
    
    @Override
    public void handleColumn(TokenContext context, StringBuffer tableAlias, StringBuffer columnName) throws ParseException {
        // When neither column mode nor where mode is set, as after handleTable, neither branch
        // below runs and the column is not recorded.
        logMessage("Column: " + columnName);
        // handle columns based on inparsecol or inparsewhere
        
        // select col1, col2 from ut1
        if ( inParseCols ) {
            
            SqlStatementColumn col = new SqlStatementColumn(columnName.toString(), tableAlias.toString());
            
            m_cols.push(col);
        }
        else if ( inParseWhere ) {
            // Add to where stack
            SqlStatementWhere where = new SqlStatementWhere(tableAlias.toString(), columnName.toString());
            // A where column is recorded twice, as a TABLECOL entry on the where stack and as a
            // column in m_cols, so hasCol and getColName also see it after the select-list
            // columns.
            m_whereStack.push(where);
            
            // Add to select col statement too
            SqlStatementColumn col = new SqlStatementColumn(columnName.toString(), tableAlias.toString());            
            m_cols.push(col);
        }
    }
    
    @Override
    public void handleParameter(TokenContext context, StringBuffer parameter) throws ParseException {
        logMessage("Parameter: " + parameter);
    }

    @Override
    public void handleColumnExpression(TokenContext context, StringBuffer expression) throws ParseException {
        logMessage("Column expression: " + expression);
    }


    @Override
    public void handleSelectedColumnExpression(TokenContext context, StringBuffer expression, StringBuffer alias) throws ParseException {
        logMessage("Selected column expression: " + expression);
    }

    @Override
    public void handleSelectList(TokenContext context, StringBuffer selectList) throws ParseException {
        logMessage("Select List: " + selectList);
    }

    @Override
    public void handleTableList(TokenContext context, StringBuffer tableList) throws ParseException {
        logMessage("Table List: " + tableList);
    }

    @Override
    public void handleGroupBy(TokenContext context, StringBuffer groupBy) throws ParseException {
        logMessage("Group By: " + groupBy);
    }

    @Override
    public void handleWhereClause(TokenContext context, StringBuffer whereClause) throws ParseException {
        logMessage("Where Clause: " + whereClause);
        
        // a quoted literal becomes a right-hand compare value
        if ( whereClause.toString().startsWith("'") ) {
            // Example: for 'abc' = x, the text after the opening quote is abc' = x, the next quote
            // is at index 3, and abc is pushed as a RIGHTCOMPARE. The literal needs a closing
            // quote, or substring throws StringIndexOutOfBoundsException. Unlike
            // handleCompareRight, this push happens in any clause mode.
            String value = whereClause.toString().substring(1);
            value = value.substring(0,value.indexOf("'"));
           
            SqlStatementWhere where = new SqlStatementWhere(0,value);
            m_whereStack.push(where);           
        }
        
    }

    @Override
    public void startWhere() {
        logMessage("Where clause started");
        // From here on, handleColumn, handleCompareOp and handleCompareRight all write to the
        // where stack.
        inParseCols = false;
        inParseTables = false;
        inParseWhere = true;
    }
    
    @Override
    public void handleHaving(TokenContext context, StringBuffer having) throws ParseException {
        logMessage("Having Clause: " + having);
    }

    @Override
    public void handleOrderBy(TokenContext context, StringBuffer orderBy) throws ParseException {
        logMessage("Order By: " + orderBy);
    }

    @Override
    public void handleFunction(TokenContext context, StringBuffer functionName, StringBuffer arguments) throws ParseException {
        logMessage("Function Name: " + functionName);
    }

    @Override
    public void handleInsertColumnList(TokenContext context, StringBuffer columnList) throws ParseException {
        logMessage("handleInsertColumnList");
    }

    @Override
    public void handleInsertValueList(TokenContext context, StringBuffer valueList) throws ParseException {
        logMessage("handleInsertValueList");
    }
    
    @Override
    public void handleCompareOp(String op) {
        logMessage("Compare op [" + op + "]");
        
        // Operators reported outside a where clause are logged but not stored.
        if ( inParseWhere ) {
            SqlStatementWhere where = new SqlStatementWhere(op.toString());
            m_whereStack.push(where);
        }
    }
    
    @Override    
    public void handleCompareRight(String value) {
        logMessage("Compare right [" + value + "]");
        
        // As with handleCompareOp, values reported outside where mode are only logged.
        if ( inParseWhere ) {
            SqlStatementWhere where = new SqlStatementWhere(0, value);
            m_whereStack.push(where);
        }
    }
    
    @Override
    public void handleSelectFullRecord(TokenContext context, String tableAlias, StringBuffer buffer) throws ParseException {
        logMessage("handleSelectFullRecord");
        
        // The star is stored as a column named * with the given alias, and it is pushed whatever
        // clause mode is set.
        SqlStatementColumn col = new SqlStatementColumn("*", tableAlias.toString());
        m_cols.push(col);
        // Reset by setStatement when the handler is given another statement.
        m_selectFullRecord = true;
    }

    private void logMessage(String message) {
        if ( _debug ) System.out.println(message);
    }
    
}
