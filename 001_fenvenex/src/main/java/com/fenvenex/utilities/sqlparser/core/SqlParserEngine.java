package com.fenvenex.utilities.sqlparser.core;

import com.fenvenex.utilities.sqlparser.SqlParserEngineListener;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Walks one SQL statement and fires the listener's callbacks in statement order: enterStatement,
 * the select list (columns, expressions, "*"), the tables, then the WHERE clause (startWhere,
 * columns, compare operators and right-hand values), GROUP BY, HAVING, ORDER BY and exitStatement.
 * The statement text itself is parsed by JSqlParser.
 */
public class SqlParserEngine {

    private final String sql;
    private final SqlParserEngineListener listener;
    private String result;

    private SqlParserEngine(String sql, SqlParserEngineListener listener) {
        this.sql = sql;
        this.listener = listener;
    }

    /** Parses the statement, calling the listener; getResult() gives the statement as parsed. */
    public static SqlParserEngine parse(String sql, SqlParserEngineListener listener) throws ParseException {
        SqlParserEngine engine = new SqlParserEngine(sql, listener);
        engine.run();
        return engine;
    }

    public String getResult() {
        return result;
    }

    private void run() throws ParseException {
        Statement statement;
        try {
            statement = CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            throw new ParseException("Cannot parse [" + sql + "]: " + e.getMessage(), e);
        }
        if (statement instanceof PlainSelect) {
            select((PlainSelect) statement);
        } else if (statement instanceof Insert) {
            insert((Insert) statement);
        } else if (statement instanceof Update) {
            update((Update) statement);
        } else if (statement instanceof Delete) {
            delete((Delete) statement);
        } else {
            throw new ParseException("Unsupported statement [" + sql + "]");
        }
        result = statement.toString();
    }

    private void select(PlainSelect select) throws ParseException {
        TokenContext context = new TokenContext(sql, 0);
        listener.enterStatement(context, 0);
        context.setClause("SELECT");
        StringBuffer list = new StringBuffer();
        for (SelectItem<?> item : select.getSelectItems()) {
            Expression expression = item.getExpression();
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(item);
            if (expression instanceof AllTableColumns) {
                listener.handleSelectFullRecord(context, ((AllTableColumns) expression).getTable().getName(), new StringBuffer(item.toString()));
            } else if (expression instanceof AllColumns) {
                listener.handleSelectFullRecord(context, "", new StringBuffer(item.toString()));
            } else if (expression instanceof Column) {
                column(context, (Column) expression);
            } else {
                if (expression instanceof Function) {
                    function(context, (Function) expression);
                }
                listener.handleSelectedColumnExpression(context, new StringBuffer(expression.toString()),
                        new StringBuffer(item.getAlias() == null ? "" : item.getAlias().getName()));
            }
        }
        listener.handleSelectList(context, list);

        context.setClause("FROM");
        StringBuffer tables = new StringBuffer();
        fromItem(context, select.getFromItem(), tables);
        if (select.getJoins() != null) {
            for (Join join : select.getJoins()) {
                fromItem(context, join.getFromItem(), tables);
            }
        }
        listener.handleTableList(context, tables);

        where(context, select.getWhere());
        if (select.getGroupBy() != null) {
            context.setClause("GROUP BY");
            listener.handleGroupBy(context, new StringBuffer(select.getGroupBy().toString()));
        }
        if (select.getHaving() != null) {
            context.setClause("HAVING");
            listener.handleHaving(context, new StringBuffer(select.getHaving().toString()));
        }
        List<OrderByElement> orderBy = select.getOrderByElements();
        if (orderBy != null && !orderBy.isEmpty()) {
            context.setClause("ORDER BY");
            listener.handleOrderBy(context, new StringBuffer(PlainSelect.orderByToString(orderBy).trim()));
        }
        listener.exitStatement(context, 0, new StringBuffer(sql));
    }

    private void insert(Insert insert) throws ParseException {
        TokenContext context = new TokenContext(sql, 1);
        listener.enterStatement(context, 1);
        context.setClause("INTO");
        table(context, insert.getTable());
        if (insert.getColumns() != null) {
            StringBuffer columns = new StringBuffer();
            for (Column column : insert.getColumns()) {
                columns.append(columns.length() > 0 ? ", " : "").append(column.getColumnName());
            }
            listener.handleInsertColumnList(context, columns);
        }
        Values values = insert.getValues();
        if (values != null) {
            context.setClause("VALUES");
            listener.handleInsertValueList(context, new StringBuffer(values.getExpressions().toString()));
        }
        listener.exitStatement(context, 1, new StringBuffer(sql));
    }

    private void update(Update update) throws ParseException {
        TokenContext context = new TokenContext(sql, 2);
        listener.enterStatement(context, 2);
        context.setClause("UPDATE");
        table(context, update.getTable());
        context.setClause("SET");
        for (UpdateSet set : update.getUpdateSets()) {
            for (Column column : set.getColumns()) {
                column(context, column);
            }
            for (Expression value : set.getValues()) {
                listener.handleColumnExpression(context, new StringBuffer(value.toString()));
            }
        }
        where(context, update.getWhere());
        listener.exitStatement(context, 2, new StringBuffer(sql));
    }

    private void delete(Delete delete) throws ParseException {
        TokenContext context = new TokenContext(sql, 3);
        listener.enterStatement(context, 3);
        context.setClause("FROM");
        table(context, delete.getTable());
        where(context, delete.getWhere());
        listener.exitStatement(context, 3, new StringBuffer(sql));
    }

    private void fromItem(TokenContext context, FromItem item, StringBuffer tables) throws ParseException {
        if (item == null) {
            return;
        }
        tables.append(tables.length() > 0 ? ", " : "").append(item);
        if (item instanceof Table) {
            table(context, (Table) item);
        } else {
            throw new ParseException("Only tables are supported in the FROM clause, not [" + item + "]");
        }
    }

    private void table(TokenContext context, Table table) throws ParseException {
        String alias = table.getAlias() == null ? "" : table.getAlias().getName();
        listener.handleTable(context, new StringBuffer(table.getFullyQualifiedName()), new StringBuffer(alias));
    }

    private void column(TokenContext context, Column column) throws ParseException {
        String table = column.getTable() == null || column.getTable().getName() == null ? "" : column.getTable().getName();
        listener.handleColumn(context, new StringBuffer(table), new StringBuffer(column.getColumnName()));
    }

    private void function(TokenContext context, Function function) throws ParseException {
        ExpressionList<?> parameters = function.getParameters();
        listener.handleFunction(context, new StringBuffer(function.getName()),
                new StringBuffer(parameters == null ? "" : parameters.toString()));
    }

    private void where(TokenContext context, Expression where) throws ParseException {
        if (where == null) {
            return;
        }
        context.setClause("WHERE");
        listener.startWhere();
        condition(context, where);
        listener.handleWhereClause(context, new StringBuffer(where.toString()));
    }

    /** Walks a condition: AND/OR and comparisons are split into their parts, anything else is
     * handed over as an expression. */
    private void condition(TokenContext context, Expression expression) throws ParseException {
        if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) expression).size() == 1) {
            condition(context, (Expression) ((ParenthesedExpressionList<?>) expression).get(0));
        } else if (expression instanceof AndExpression || expression instanceof OrExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            condition(context, binary.getLeftExpression());
            listener.handleCompareOp(binary.getStringExpression().toUpperCase());
            condition(context, binary.getRightExpression());
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            operand(context, binary.getLeftExpression(), false);
            listener.handleCompareOp(binary.getStringExpression().trim().toUpperCase());
            operand(context, binary.getRightExpression(), true);
        } else {
            listener.handleColumnExpression(context, new StringBuffer(expression.toString()));
        }
    }

    private void operand(TokenContext context, Expression expression, boolean right) throws ParseException {
        if (expression instanceof Column) {
            column(context, (Column) expression);
        } else if (expression instanceof JdbcParameter || expression instanceof JdbcNamedParameter) {
            listener.handleParameter(context, new StringBuffer(expression.toString()));
        } else if (right) {
            listener.handleCompareRight(expression instanceof StringValue ? ((StringValue) expression).getValue() : expression.toString());
        } else {
            if (expression instanceof Function) {
                function(context, (Function) expression);
            }
            listener.handleColumnExpression(context, new StringBuffer(expression.toString()));
        }
    }
}
