/*
 * Declares the callbacks that SqlParserEngine.parse invokes on the listener it is given while it
 * walks a statement, and SqlStatementHandler passes itself as that listener. Most callbacks
 * receive the TokenContext plus StringBuffer text for one piece of the statement, such as a table,
 * a column, a clause or a list, and may throw ParseException. enterStatement and exitStatement
 * bracket a statement. The handler in this package uses startWhere to tell where-clause columns
 * apart from select-list columns.
 */
package com.fenvenex.utilities.sqlparser;

import com.fenvenex.utilities.sqlparser.core.ParseException;
import com.fenvenex.utilities.sqlparser.core.TokenContext;

public interface SqlParserEngineListener {
    
    void handleTable(TokenContext context, StringBuffer tableName, StringBuffer alias) throws ParseException;
    
    void handleColumn(TokenContext context, StringBuffer tableAlias, StringBuffer columnName) throws ParseException;
    
    void handleParameter(TokenContext context, StringBuffer parameter) throws ParseException;
    
    void handleColumnExpression(TokenContext context, StringBuffer expression) throws ParseException;
    
    void handleSelectedColumnExpression(TokenContext context, StringBuffer expression, StringBuffer alias) throws ParseException;
    
    void handleSelectList(TokenContext context, StringBuffer selectList) throws ParseException;
    
    void handleSelectFullRecord(TokenContext context, String tableAlias, StringBuffer buffer) throws ParseException;
    
    void handleInsertColumnList(TokenContext context, StringBuffer columnList) throws ParseException;
    
    void handleInsertValueList(TokenContext context, StringBuffer valueList) throws ParseException;
    
    void handleTableList(TokenContext context, StringBuffer tableList) throws ParseException;
    
    void handleWhereClause(TokenContext context, StringBuffer whereClause) throws ParseException;
    
    void handleGroupBy(TokenContext context, StringBuffer groupBy) throws ParseException;
    
    void handleHaving(TokenContext context, StringBuffer having) throws ParseException;
    
    void handleOrderBy(TokenContext context, StringBuffer orderBy) throws ParseException;
    
    void handleFunction(TokenContext context, StringBuffer functionName, StringBuffer arguments) throws ParseException;
    
    /**
     * Unlike most callbacks here, this one and the two below take no TokenContext, receive plain
     * Strings and declare no ParseException.
     */
    void handleCompareOp(String op);
    
    void handleCompareRight(String value);
    
    void startWhere();
    
    void enterStatement(TokenContext context, int statementType) throws ParseException;
    
    void exitStatement(TokenContext context, int statementType, StringBuffer statement) throws ParseException;
}
