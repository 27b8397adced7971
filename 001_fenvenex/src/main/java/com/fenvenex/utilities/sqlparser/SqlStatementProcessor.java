/*
 * Runs one SQL statement against a REST service by parsing it with JSqlParser and turning it into
 * HTTP calls. INSERT, UPDATE and DELETE each become a single POST, PATCH or DELETE call. The JSON
 * body and URL key for these come from the statement's columns, values and WHERE equality. A
 * SELECT is first walked by parseSelect, which fills the shared fields with the FROM tables, the
 * selected and filtered columns, and a stack of WHERE operations. loadTableData then pages every
 * FROM table in by GET, and stackProcessor folds the operation stack into in-memory filters and
 * joins over those rows. These fields are written during parsing and read by the later steps, and
 * nothing in the class clears them, so their contents carry over to later calls on the same
 * instance.
 */
package com.fenvenex.utilities.sqlparser;

import com.fenvenex.exception.RestException;
import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.json.JsonRow;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.rest.impl.RestCallProperties;
import com.fenvenex.utilities.parser.rest.impl.RestParser;
import com.fenvenex.utilities.parser.rest.impl.absRestCredentials;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.sqlparser.operations.SqlOperation;
import com.fenvenex.utilities.sqlparser.operations.SqlResult;
import com.fenvenex.utilities.sqlparser.operations.SqlTableCol;
import com.fenvenex.utilities.sqlparser.operations.SqlValues;
import com.fenvenex.utilities.sqlparser.operations.absSqlOperation;
import com.fenvenex.utilities.string.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

public class SqlStatementProcessor {

	//
	//------Variables-----------------------------------------------------------------------
	private String maintable = null;
	/**
	 * Keyed by the alias when the SQL gives one, otherwise by the table name. The same key is used
	 * in tableData and to look up selectCols and whereCols for each REST call.
	 */
	private LinkedHashMap<String, SqlStatementTable> fromTables = new LinkedHashMap<>();
	/**
	 * Rows fetched per FROM key by loadTableData; the compare methods read from it by the table
	 * name stored in their operands.
	 */
	private LinkedHashMap<String, absTable> tableData = new LinkedHashMap<>();
	/**
	 * Select-list columns grouped by the qualifier written in the SQL. Unqualified columns go
	 * under "TOP", and a star item goes under the first token of its text. A column listed twice
	 * is stored twice.
	 */
	private LinkedHashMap<String, ArrayList<SqlTableCol>> selectCols = new LinkedHashMap<>();
	/**
	 * WHERE columns grouped by qualifier, or by maintable when unqualified. executRestCalls
	 * appends them to an explicit GET field list, so filter columns arrive even when they are not
	 * selected.
	 */
	private LinkedHashMap<String, ArrayList<SqlTableCol>> whereCols = new LinkedHashMap<>();
	/**
	 * Filled by parseWhere with each operator pushed before its right and then its left operand,
	 * so pops come back as left, right, operator.
	 */
	private Stack<absSqlOperation> operationStack = new Stack<>();


	//
	//------Main entry point----------------------------------------------------------------
	public absTable runStatement(String sqlstatement, String baseUrl, absRestCredentials credentials) {
		System.out.println(sqlstatement);
		absTable rv = null;
		try {
			// Only PlainSelect, Insert, Update and Delete are dispatched. Parse errors and
			// malformed URLs leave this method as a RuntimeException wrapping the checked
			// exception.
			Statement statement = CCJSqlParserUtil.parse(sqlstatement);
			if (statement instanceof PlainSelect) {
				rv = processPlainSelect((PlainSelect)statement, baseUrl, credentials);
			}
			else if (statement instanceof Insert) {
				rv = processInsert((Insert)statement, baseUrl, credentials);
			}
			else if (statement instanceof Update) {
				rv = processUpdate((Update)statement, baseUrl, credentials);
			}
			else if (statement instanceof Delete) {
				rv = processDelete((Delete)statement, baseUrl, credentials);
			}
		}
		catch (JSQLParserException e) {
			throw new RuntimeException(e);
		}
		catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		// Paging and bookkeeping columns are dropped from the returned table in both upper and
		// lower case, so callers see only data columns. loadTableData removes only the upper-case
		// set from each fetched table.
		rv.getColumns().remove("RI_LOAD_NUM");
		rv.getColumns().remove("RI_RECORD_ID");
		rv.getColumns().remove("COUNT");
		rv.getColumns().remove("HASMORE");
		rv.getColumns().remove("LIMIT");
		rv.getColumns().remove("OFFSET");
		rv.getColumns().remove("count");
		rv.getColumns().remove("hasMore");
		rv.getColumns().remove("limit");
		rv.getColumns().remove("offset");
		return rv;
	}

	/**
	 * Parsing comes first because loadTableData needs fromTables and the column maps to build each
	 * GET. The operation stack is evaluated only after every table is loaded, since each compare
	 * reads tableData.
	 */
	private absTable processPlainSelect(PlainSelect body, String baseUrl, absRestCredentials credentials) throws MalformedURLException {
		//
		//	get read statements
		parseSelect(body);
		System.out.println("-------------------------------------------------------");
		System.out.println("-TABLES");
		for (String tname : fromTables.keySet()) {
			System.out.println(tname+" : "+fromTables.get(tname).getUri());
			ArrayList<SqlTableCol> cols = selectCols.get(tname);
			if (cols!=null) {
				for (SqlTableCol col : cols) {
					System.out.println("      select: "+col.getColumn());
				}
			}
			cols = whereCols.get(tname);
			if (cols!=null) {
				for (SqlTableCol col : cols) {
					System.out.println("      where: "+col.getColumn());
				}
			}
		}
		//
		//	get table data from rest service
		loadTableData(baseUrl, credentials);

		//
		//	process operation stack
		if (operationStack.size() == 0) {
			//	we have a simple select return that table.
			absTable rv = tableData.get(maintable);
			// With no WHERE operations the main FROM table is returned unfiltered. For a subquery
			// in FROM this is the subquery's first table, because parseSelect replaces the "TOP"
			// placeholder with it.
			return rv;
		}
		else {
			// The top of the result stack is the last operation evaluated. For a WHERE tree of
			// binary operators that is the root, e.g. the AND in a = 5 AND b = 6, and its table
			// data is the returned rows.
			popPacket packet = stackProcessor(null);
			absSqlOperation item = packet.resultStack.pop();
			return ((SqlResult)item).getTableData();
		}
	}
	
	
	/**
	 * Builds a flat JSON object by pairing each listed column with the value at the same position,
	 * and sends every value as a JSON string. For example, INSERT INTO emp (id, name) VALUES (7,
	 * 'a"b') gives { "id":"7" ,"name":"a\"b"}.
	 */
	private absTable processInsert(Insert statement, String baseUrl, absRestCredentials credentials) throws MalformedURLException  {
		//------statement table------------------
		Table table = statement.getTable();
		SqlStatementTable statementtable = new SqlStatementTable(table.getName(), null);
		//------statement values-----------------
		Values values = statement.getValues();
		//------statement columns----------------
		ExpressionList<Column> columns = statement.getColumns();
		//------build json body------------------
		String body = "{";
		int cnt = 0;
		for (Column col : columns) {
			String colName = col.getColumnName();
			// Values that are neither string nor long literals, such as NULL, leave colVal empty,
			// so the column is still sent with an empty string.
			String colVal = "";
			// The VALUES list must have at least as many entries as the column list, because each
			// column reads the expression at its own index.
			Object obj = values.getExpressions().get(cnt);
			if (obj instanceof StringValue) {
				StringValue sv = (StringValue)obj;
				colVal = sv.getValue();
			}
			else if (obj instanceof LongValue) {
				LongValue lv = (LongValue)obj;
				colVal = (lv).getStringValue();
			}
			//	escape the value so it cannot break out of the json string
			colVal = colVal.replace("\\", "\\\\").replace("\"", "\\\"");
			// The first pair is preceded by a space and each later one by " ,", which puts commas
			// between pairs without a trailing one.
			body = body + (cnt==0?" ":" ,") +"\""+colName+"\":\""+colVal+"\"";
			cnt++;
		}
		body = body + "}";
		System.out.println(body);

		//------make call to rest service--------
		absTable rv = executePostRest("POST", statementtable, body, baseUrl, credentials, null);
		return rv;
	}


	/**
	 * Sends the changed columns as a PATCH to the table URI followed by the key taken from a
	 * single equality in WHERE.
	 */
	private absTable processUpdate(Update statement, String baseUrl, absRestCredentials credentials) throws MalformedURLException  {
		//------statement table------------------
		Table table = statement.getTable();
		SqlStatementTable statementtable = new SqlStatementTable(table.getName(), null);
		//------statement where------------------
		String whereCol = "";
		Expression eobj = statement.getWhere(); //Column, StringValue, EqualsTo
		// Only a top-level = is read. Any other WHERE shape, such as AND or IN, or no WHERE at
		// all, leaves whereCol empty. executePostRest adds a key segment only when
		// StringUtil.isValid accepts whereCol.
		if (eobj instanceof net.sf.jsqlparser.expression.operators.relational.EqualsTo) {
			net.sf.jsqlparser.expression.operators.relational.EqualsTo rseq = (net.sf.jsqlparser.expression.operators.relational.EqualsTo)eobj;
			String leftval = "";
			String rightval = "";
			if (rseq.getRightExpression() instanceof net.sf.jsqlparser.schema.Column) {
				// When the right side is a column, the left column's name is taken. Otherwise the
				// literal on the right becomes the key: WHERE id = 42 yields "42", so the call
				// goes to .../emp/42. In the literal cases the left column's name is not used.
				leftval = ((net.sf.jsqlparser.schema.Column)rseq.getLeftExpression()).getColumnName();
			}
			else if (rseq.getRightExpression() instanceof net.sf.jsqlparser.expression.StringValue) {
				leftval = ((net.sf.jsqlparser.expression.StringValue)rseq.getRightExpression()).getValue();
			}
			else if (rseq.getRightExpression() instanceof net.sf.jsqlparser.expression.LongValue) {
				leftval = ((net.sf.jsqlparser.expression.LongValue)rseq.getRightExpression()).getStringValue();
			}
			whereCol = leftval;
		}

		//------statement update sets------------
		List<UpdateSet> sets = statement.getUpdateSets();
		//------build json body------------------
		String body = "{";
		// cnt counts pairs that were actually written and controls the commas. cnt2 indexes the
		// values of the current update set and is reset for each set.
		int cnt = 0;
		int cnt2 = 0;
		for (UpdateSet set : sets) {
			cnt2 = 0;
			//-------------------------------------
			ExpressionList<Column> columns = set.getColumns();
			ExpressionList<?> values = set.getValues();
			//-------------------------------------
			for (Column col : columns) {
				String colName = col.getColumnName();
				// Non-literal values are skipped without a comma and without advancing cnt, but
				// cnt2 still moves on so the next column reads its own value. For example, SET a =
				// 'x', b = c + 1, d = 3 gives { "a":"x" ,"d":"3"}.
				Expression obj = values.get(cnt2);
				String colVal = "";
				if (obj instanceof StringValue) {
					StringValue sv = (StringValue)obj;
					// String values have backslashes and quotes escaped. Long values are written
					// unescaped, still inside quotes.
					colVal = sv.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
					body = body + (cnt==0?" ":" ,") +"\""+colName+"\":\""+colVal+"\"";
					cnt++;
				}
				else if (obj instanceof LongValue) {
					LongValue lv = (LongValue)obj;
					colVal = (lv).getStringValue();
					body = body + (cnt==0?" ":" ,") +"\""+colName+"\":\""+colVal+"\"";
					cnt++;
				}
				cnt2++;
			}
		}
		body = body + "}";
		System.out.println(body);

		//------make call to rest service--------
		absTable rv = executePostRest("PATCH", statementtable, body, baseUrl, credentials, whereCol);
		return rv;
	}


	/**
	 * Deletes one resource with no request body. The URI is the table URI plus the key taken from
	 * a WHERE col = literal.
	 */
	private absTable processDelete(Delete statement, String baseUrl, absRestCredentials credentials) throws MalformedURLException  {
		//------statement table------------------
		Table table = statement.getTable();
		SqlStatementTable statementtable = new SqlStatementTable(table.getName(), null);
		//------statement where------------------
		String whereCol = "";
		Expression eobj = statement.getWhere(); //Column, StringValue, EqualsTo
		// Key extraction works as in processUpdate, except that a right side that is not a column
		// or a string/long literal raises MalformedURLException. runStatement rethrows that as a
		// RuntimeException.
		if (eobj instanceof net.sf.jsqlparser.expression.operators.relational.EqualsTo) {
			net.sf.jsqlparser.expression.operators.relational.EqualsTo rseq = (net.sf.jsqlparser.expression.operators.relational.EqualsTo)eobj;
			String leftval = "";
			String rightval = "";
			if (rseq.getRightExpression() instanceof net.sf.jsqlparser.schema.Column) {
				leftval = ((net.sf.jsqlparser.schema.Column)rseq.getLeftExpression()).getColumnName();
			}
			else if (rseq.getRightExpression() instanceof net.sf.jsqlparser.expression.StringValue) {
				leftval = ((net.sf.jsqlparser.expression.StringValue)rseq.getRightExpression()).getValue();
			}
			else if (rseq.getRightExpression() instanceof net.sf.jsqlparser.expression.LongValue) {
				leftval = ((net.sf.jsqlparser.expression.LongValue)rseq.getRightExpression()).getStringValue();
			}
			else {
				throw new MalformedURLException("Unknown type ["+rseq.getClass().getSimpleName()+"]");
			}
			whereCol = leftval;
		}
		//------make call to rest service--------
		absTable rv = executePostRest("DELETE", statementtable, null, baseUrl, credentials, whereCol);
		return rv;
	}



	//------------------------------------------------------------------------------------------
	// STACK PROCESSOR
	//------------------------------------------------------------------------------------------
	private class popPacket{
		/**
		 * Operand slots filled in pop order by stackProcessor and cleared after each operator is
		 * evaluated.
		 */
		absSqlOperation left = null;
		absSqlOperation right = null;
		absSqlOperation operation = null;
		/**
		 * Holds evaluated SqlResults. An operator whose slots are empty takes its operands from
		 * here, which is how an AND combines the results of its two sub-conditions.
		 */
		Stack<absSqlOperation> resultStack = new Stack<>();

		public void addResult(absSqlOperation item) {
			resultStack.push(item);
		}

		/**
		 * getLeft is called before getRight in stackProcessor. So with both slots empty, the most
		 * recent result becomes left and the one before it becomes right.
		 */
		public absSqlOperation getLeft() {
			if (left == null) return resultStack.pop();
			else return left;
		}
		public absSqlOperation getRight() {
			if (right == null) return resultStack.pop();
			else return right;
		}
		//
		public boolean canProcess() {
			//	if no sql operation object we cannot process
			if (operation == null) return false;
			else {
				//	we have an operation so see if we have enough data to process it
				if (left == null) {
					// An operator counts as ready when both slots are filled, or when one slot is
					// filled and the result stack has an entry. With both slots empty this reports
					// false even if results are waiting.
					if (right == null) {
						return false;
					}
					else {
						if (resultStack.isEmpty()) return false;
						else return true; // have right and first result on result stack
					}
				}
				else {
					if (right == null) {
						if (resultStack.isEmpty()) return false;
						else return true; // have left and first result on result stack
					}
					else {
						return true; // have left and right
					}
				}
			}
		}
	}

	/**
	 * Folds operationStack into results, evaluating an operator as soon as it is popped. Trace for
	 * a = 5 AND b = 6: from the top the stack holds a, 5, =, b, 6, =, and. First a = 5 is
	 * evaluated to X, then b = 6 to Y. Then "and" finds empty slots and pops Y as left and X as
	 * right.
	 */
	private popPacket stackProcessor(popPacket packet) {
		//	if we have empty stack then return a partial processed stack.
		//	if we have a packet then continue processing it.
		if (packet == null) {
			packet = new popPacket();
		}
		//	if we have stack items then process them, otherwise if we have 
		//	a packet then see if there is enough info to process the packet
		while (!operationStack.isEmpty()) {
			//
			absSqlOperation item = operationStack.pop();
			//	operation type 0 is an sql operation (and, in, =, ...)
			if (item.getOperationType()==0) {
				packet.operation = item;
			}
			else {//left or right value
				// Operands fill left first, then right. Once both are set, further operands before
				// the next operator are not kept.
				if (packet.left == null) packet.left = item;
				else if (packet.right == null) packet.right = item;
			}

			if (packet.operation == null) {
				//	no operation so gather left and right and then recurse into loop
				stackProcessor(packet);
			}
			else {
				//	we have an operation so compare items
				//	and add result to packet resultStack (popPacket.addResult)
				absSqlOperation result = ProcessStack(packet.getLeft(), packet.getRight(), (SqlOperation)packet.operation);
				packet.addResult(result);
				// Slots are reset so the next operator either gets fresh operands or pulls from
				// the result stack.
				packet.left = null;
				packet.right = null;
				packet.operation = null;
			}
		}
		return packet;
	}


	//---------------------------------------------------------------
	//	FROMITEM
	//---------------------------------------------------------------

	public void parseSelect(PlainSelect select) {
		FromItem fi = select.getFromItem();
		if (fi instanceof Table) {
			Table table = (Table)fi;
			// The first FROM table becomes maintable, keyed by its alias when it has one. A subquery
			// in FROM sets it to "TOP" before recursing, and the first inner table then replaces it.
			if (maintable == null || "TOP".equals(maintable)) maintable = table.getAlias() != null ? table.getAlias().getName() : table.getName();
			SqlStatementTable st = null;
			if (table.getAlias() != null) {
				st = new SqlStatementTable(table.getName(), table.getAlias().getName());
				fromTables.put(table.getAlias().getName(), st);
			}
			else {
				st = new SqlStatementTable(table.getName(), null);
				// Registering under the alias means later lookups in tableData and selectCols use
				// the alias, which is what qualified columns like e.id carry.
				fromTables.put(table.getName(), st);
			}
		}
		else if (fi instanceof ParenthesedSelect) {
			// The "TOP" placeholder marks that the outer query reads from a subquery, and the
			// inner parseSelect replaces it with its first table. The inner select's joins,
			// columns and WHERE are parsed before the outer ones.
			if (maintable == null) maintable = "TOP";
			parseSelect(((ParenthesedSelect)fi).getPlainSelect());
		}
		//	check for Join
		List<Join> joins = select.getJoins();
		// Joins, select items and WHERE are parsed in this order into the shared fields. WHERE
		// comes last, so unqualified WHERE columns resolve to the maintable set above.
		parseJoins(joins);
		parseColumns(select.getSelectItems());
		parseWhere(select.getWhere());
	}


	//---------------------------------------------------------------
	//	fiJOINS
	//---------------------------------------------------------------

	public void parseJoins(List<Join> joinlist) {
		// A null list means there are no joins. Joined tables are keyed like FROM tables. A joined
		// subquery goes through parseSelect, which registers its tables and appends its WHERE
		// operations to the same stack, and it leaves an already set maintable unchanged.
		if (joinlist != null) {
			for (Join join : joinlist) {
				FromItem ji = join.getFromItem();
				if (ji instanceof Table) {
					Table table = (Table)ji;
					SqlStatementTable st = new SqlStatementTable(table.getName(), table.getAlias() != null ? table.getAlias().getName() : null);
					fromTables.put(table.getAlias() != null ? table.getAlias().getName() : table.getName(), st);
				}
				else if (ji instanceof ParenthesedSelect) {
					parseSelect(((ParenthesedSelect)ji).getPlainSelect());
				}
			}
		}
	}


	//---------------------------------------------------------------
	//	select Columns
	//---------------------------------------------------------------

	public void parseColumns(List<SelectItem<?>> list) {
		if (list != null) {
			for (SelectItem item : list) {
				Expression exp = item.getExpression();
				// A star item is filed under the first token of the item's source text. A column
				// of "*" makes executRestCalls request the table without a field list.
				if (exp instanceof AllColumns) {
					//	get table by token from item 
					addSelectedColumn(item.getASTNode().jjtGetFirstToken().toString(), "*");
				}
				else if (exp instanceof ParenthesedSelect) {
					// Scalar subqueries in the select list are parsed like any other select,
					// adding their tables and WHERE operations to the shared state.
					parseSelect(((ParenthesedSelect)exp).getPlainSelect());
				}
				else if (exp instanceof net.sf.jsqlparser.schema.Table) {
					net.sf.jsqlparser.schema.Table t = (net.sf.jsqlparser.schema.Table)exp;
					String tname = t.getAlias()!=null?t.getName():t.getName();
					addSelectedColumn(tname, item.getASTNode().jjtGetLastToken().toString());
				}
				else if (exp instanceof net.sf.jsqlparser.schema.Column) {
					net.sf.jsqlparser.schema.Column col = (net.sf.jsqlparser.schema.Column)exp;
					String colname = col.getColumnName();
					//	get table by token from item
					if (col.getTable() == null) {
						// Unqualified columns are filed under "TOP" rather than under a table;
						// executRestCalls and resolveCols map "TOP" to maintable.
						addSelectedColumn("TOP", colname);
					}
					else {
						// A qualified column is filed under its qualifier as written. That
						// qualifier is the alias when the FROM table has one, so it matches the
						// fromTables key.
						addSelectedColumn(col.getTable().getName(), colname);
					}
				}
			}
		}
	}

	//---------------------------------------------------------------
	//	WHERE CLAUSE
	//---------------------------------------------------------------

	public void parseWhere(Expression where) {
		//	
		if (where instanceof AndExpression) {
			// The operator is pushed first, then the right side, then the left, so popping yields
			// left, right, operator. The same order is used for IN, = and !=. Expression types not
			// matched in this chain push nothing.
			operationStack.push(new SqlOperation("and"));
			AndExpression expr = (AndExpression)where;
			parseWhere(expr.getRightExpression());
			parseWhere(expr.getLeftExpression());
		}
		else if (where instanceof InExpression) {
			//
			InExpression expr = (InExpression)where;
			// NOT IN is pushed as its own operator so the compare methods can exclude matches
			// instead of keeping them.
			if (expr.isNot())  operationStack.push(new SqlOperation("not in"));
			else operationStack.push(new SqlOperation("in"));
			parseWhere(expr.getRightExpression());
			parseWhere(expr.getLeftExpression());
		}
		else if (where instanceof net.sf.jsqlparser.expression.operators.relational.EqualsTo) {
			operationStack.push(new SqlOperation("="));
			net.sf.jsqlparser.expression.operators.relational.EqualsTo expr = (net.sf.jsqlparser.expression.operators.relational.EqualsTo)where;
			parseWhere(expr.getRightExpression());
			parseWhere(expr.getLeftExpression());
		}
		else if (where instanceof net.sf.jsqlparser.expression.operators.relational.NotEqualsTo) {
			operationStack.push(new SqlOperation("!="));
			NotEqualsTo expr = (NotEqualsTo)where;
			parseWhere(expr.getRightExpression());
			parseWhere(expr.getLeftExpression());
		}
		else if (where instanceof ParenthesedSelect) {
			net.sf.jsqlparser.statement.select.PlainSelect select = ((ParenthesedSelect)where).getPlainSelect();
			parseSelect(select);
			// The subquery's tables and conditions are registered first, so its operations sit
			// below this marker on the stack. The marker is a SqlResult named by the inner FROM
			// item's text, with no column.
			operationStack.push(new SqlResult(select.getFromItem().toString(), null));
		}
		else if (where instanceof net.sf.jsqlparser.schema.Column) {
			String table = null;
			String column = null;
			net.sf.jsqlparser.schema.Column expr = (net.sf.jsqlparser.schema.Column)where;
			// An unqualified column is attributed to maintable. The column is also recorded for
			// the GET field list and pushed as a SqlResult, whose rows the compare methods load on
			// first use.
			table = expr.getTable()==null?maintable:expr.getTable().getName();
			column = expr.getColumnName();
			addWhereColumn(table, column);
			operationStack.push(new SqlResult(table, column));
		}
		else if (where instanceof ParenthesedExpressionList) {
			// Only string and long literals are kept from the list. Other entries are counted but
			// not added.
			ArrayList<String> values = new ArrayList<>();
			ParenthesedExpressionList list = (ParenthesedExpressionList)where;
			int cnt=0;
			for (Object obj : list) {
				if (obj instanceof StringValue) {
					values.add(((StringValue)obj).getValue());
				}
				else if (obj instanceof LongValue) {
					values.add(((LongValue)obj).getStringValue());
				}
				cnt++;
			}
			// All values of an IN list become one SqlValues operand, so IN (1, 2) compares each
			// row against both "1" and "2".
			operationStack.push(new SqlValues(values));
		}
		else if (where instanceof Function) {
			Function function = (Function) where;
			String name = function.getName();
			String table = null;
			// Each column argument is recorded with the function name and the full parameter list,
			// and pushed as its own SqlResult operand. Literal arguments push nothing, so the
			// comparison sees only the column.
			for (Expression exp : function.getParameters()) {
				if (exp instanceof Column) {
					table = ((Column) exp).getTable()==null?maintable:((Column) exp).getTable().getName();
					String column = ((Column) exp).getColumnName();
					SqlTableCol col = addWhereColumn(table, column);
					col.setFunction(name);
					col.setFunctionParams(function.getParameters());
					operationStack.push(new SqlResult(table, column));
				}
			}
		}
		else if (where instanceof LongValue) {
			// Numbers are pushed as decimal strings because the compares match values with String
			// equals; 05 and 5 both become "5".
			operationStack.push(new SqlValues(Long.toString(((LongValue)where).getValue())));
		}
		else if (where instanceof StringValue) {
			operationStack.push(new SqlValues(((StringValue)where).getValue()));
		}
	}


	//---------------------------------------------------------------
	//	addSelectedColumn
	//---------------------------------------------------------------
	private void addSelectedColumn(String table, String column) {
		// Creates the list for a key on first use. SqlTableCol receives the key in both of its
		// table arguments.
		ArrayList<SqlTableCol> cols = selectCols.get(table);
		if (cols == null) {
			cols = new ArrayList<>();
			selectCols.put(table, cols);
		}
		cols.add(new SqlTableCol(table,table,column));
	}
	//---------------------------------------------------------------
	//	addWhereColumn
	//---------------------------------------------------------------
	private SqlTableCol addWhereColumn(String table, String column) {
		// Same lazy creation as addSelectedColumn. It returns the new entry so parseWhere can
		// attach function details to it.
		ArrayList<SqlTableCol> cols = whereCols.get(table);
		if (cols == null) {
			cols = new ArrayList<>();
			whereCols.put(table, cols);
		}
		SqlTableCol rv = new SqlTableCol(table,table,column);
		cols.add(rv);
		return rv;
	}
	//---------------------------------------------------------------
	//	loadTableData
	//---------------------------------------------------------------
	private void loadTableData(String baseUrl, absRestCredentials credentials) throws MalformedURLException {
		//	get tables
		for (String tname : fromTables.keySet()) {
			//
			//-----	Rest Stuff-------------------------
			absTable tabledata = null;
			// An offset of -1 ends the paging loop. Each page is requested with limit 200 by
			// executRestCalls.
			int offset = 0;
			while (offset >=0) {
				absTable ntable = executRestCalls(tname, baseUrl, credentials, offset);
				//	test for more information
				if (ntable != null && ntable.getRows().size() > 0 && ntable.getRows().get(ntable.getRows().size()-1).containsKey("HASMORE")) {
					int hasmore = (int)ntable.getRows().get(ntable.getRows().size()-1).get("HASMORE");
					if (hasmore == 0) {
						offset = -1;
					}
					else {
						//	calculate new offset
						String offStr = (String)ntable.getRows().get(ntable.getRows().size()-1).get("OFFSET");
						String limStr = (String)ntable.getRows().get(ntable.getRows().size()-1).get("LIMIT");
						offset = Integer.parseInt(offStr)+Integer.parseInt(limStr);
					}
				}
				else {
					offset = -1;
				}
				//	append new data to original data
				if (tabledata == null) {
					tabledata = ntable;
				}
				else if (ntable != null) {
					for (absRow row : ntable.getRows()) {
						tabledata.addRow(row);
					}
				}
			}
			if (tabledata != null) {
				// Only the upper-case bookkeeping names are removed here; runStatement removes
				// both cases from the final result.
				tabledata.getColumns().remove("RI_LOAD_NUM");
				tabledata.getColumns().remove("RI_RECORD_ID");
				tabledata.getColumns().remove("COUNT");
				tabledata.getColumns().remove("HASMORE");
				tabledata.getColumns().remove("LIMIT");
				tabledata.getColumns().remove("OFFSET");
			}
			// Stored even when null, under the same key as fromTables, so the alias is the key
			// when one was given.
			tableData.put(tname, tabledata);
		}
	}

	//---------------------------------------------------------------
	//	executRestCalls
	//---------------------------------------------------------------
	private absTable executRestCalls(String tableName, String baseServiceUrl, absRestCredentials credentials, int count) throws MalformedURLException {
		// tableName is a fromTables key, so the alias, when present, finds the table's URI and its
		// select and WHERE columns. Example: URI emp, select id,name, WHERE on dept, offset 0
		// gives emp?limit=200&offset=0&fields=id,name,dept.
		SqlStatementTable ttable = fromTables.get(tableName);
		//
		//	get list of cols from selectCols
		String colList = "";
		ArrayList<SqlTableCol> cols = selectCols.get(tableName);
		ArrayList<SqlTableCol> cols2 = whereCols.get(tableName);
		// Unqualified select columns are stored under "TOP", so the main table uses that list,
		// when there is one, instead of its own key.
		if (tableName.equalsIgnoreCase(maintable) && selectCols.containsKey("TOP")) cols = selectCols.get("TOP");
		int cnt = 0;
		if (cols != null) {
			for (SqlTableCol col : cols) {
				if ("*".equalsIgnoreCase(col.getColumn())) {
					// A star anywhere in the select list makes colList null and stops the loop, so
					// no field list is built from the remaining columns.
					colList = null;
					break;
				}
				else {
					colList = colList + (cnt==0?col.getColumn():","+col.getColumn());
				}
				cnt++;
			}
		}

		// WHERE columns are appended only to an explicit field list. Names already in the select
		// list are appended again.
		if (StringUtil.isValid(colList) && cols2 != null) {
			for (SqlTableCol col : cols2) {
				colList = colList + ","+col.getColumn();
			}
		}

		//	make a get call with list of fields
		String restCmd = "";
		// In this branch no field list is sent; both branches carry the offset.
		if (!StringUtil.isValid(colList) || "*".equalsIgnoreCase(colList)) {
			restCmd = ttable.getUri()+"?limit=200&offset="+count;
		}
		else {
			restCmd = ttable.getUri()+"?limit=200"
					+(StringUtil.isValid(colList)?"&offset="+count+"&fields="+colList:"");
		}

		// A trailing slash on the base URL is dropped so that joining with "/" does not double it.
		if (baseServiceUrl.endsWith("/")) baseServiceUrl = baseServiceUrl.substring(0, baseServiceUrl.length()-1);
		URL url = new URL(baseServiceUrl+"/"+restCmd);
		System.out.println(url.toString());
		RestParser parser = new RestParser(url, credentials);
		RestCallProperties props = new RestCallProperties();
		props.put("Accept", "application/json");
		props.put("Content-Type", "application/json");
		// The parsed response is split into named tables, and the rows sit in "items". If that
		// entry is absent, the null return makes loadTableData stop paging.
		absParserEngine table = parser.makeCall("GET", props);
		return table.getTables().get("items");
	}

	//---------------------------------------------------------------
	//	executePostRest
	//---------------------------------------------------------------
	private absTable executePostRest(String httpverb, SqlStatementTable sstable, String json, String baseUrl, absRestCredentials credentials, String whereCol) throws MalformedURLException {
		String resturi = sstable.getUri();
		// Trailing slashes are trimmed so base, table URI and key join as base/uri/key; key 42 on
		// URI emp/ gives base/emp/42.
		if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length()-1);
		if (resturi.endsWith("/")) resturi = resturi.substring(0, resturi.length()-1);
		if (StringUtil.isValid(whereCol)) resturi = resturi+"/"+whereCol;
		URL url = new URL(baseUrl+"/"+resturi);
		System.out.println(url.toString());
		RestParser parser = new RestParser(url, credentials);
		RestCallProperties props = new RestCallProperties();
		props.put("Accept", "application/json");
		props.put("Content-Type", "application/json");
		absParserEngine table;
		try {
			table = parser.postCall(httpverb, json, props);
			absTable rv = null;
			// Returns the first table, in the map's iteration order, that is not "links", or null
			// when only links is present.
			for (String key : table.getTables().keySet()) {
				//	return the first table that is not the links table
				if (! "links".equalsIgnoreCase(key)) {
					rv = table.getTables().get(key);
					break;
				}
			}
			return rv;
		} catch (RestException e) {
			//	convert exception to a return table
			System.err.println(e.getMessage());
			// A service error comes back as a one-row table named "Exception" with a Message
			// column rather than being thrown, so runStatement callers receive it as data.
			JsonTable jtable = new JsonTable("Exception", false, 1L);
			JsonColumn col = new JsonColumn("Message",false,0,1000,"");
			jtable.addColumn(col);
			JsonRow row = new JsonRow();
			row.put("Message", e.getMessage());
			jtable.addRow(row);
			return jtable;
		}
	}

	//------------------------------------------------------------------------------------------
	// PROCESS STACK
	//	operation types: 1 = SqlValues, 2 = SqlTableCol, 3 = SqlResult
	//------------------------------------------------------------------------------------------
	private absSqlOperation ProcessStack(absSqlOperation left, absSqlOperation right, SqlOperation operation) {
		// Chooses a compare by operand types, which the casts fix as 1 = SqlValues, 2 =
		// SqlTableCol and 3 = SqlResult. A values operand is the filter in either position, so 5 =
		// a and a = 5 run alike. When one side is a SqlTableCol the new SqlResult is named after
		// it, though with a result on the other side the rows come from that result. Two results
		// take the left one's name. Pairs not listed, such as two values, return null.
		SqlResult rv = null;
		absTable tmp;
		if (left.getOperationType() == 2 && right.getOperationType() == 1) {
			rv = new SqlResult(((SqlTableCol)left).getTable(), ((SqlTableCol)left).getColumn());
			tmp = tableValueCompare((SqlTableCol)left, (SqlValues)right, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 1 && right.getOperationType() == 2) {
			rv = new SqlResult(((SqlTableCol)right).getTable(), ((SqlTableCol)right).getColumn());
			tmp = tableValueCompare((SqlTableCol)right, (SqlValues)left, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 2 && right.getOperationType() == 3) {
			rv = new SqlResult(((SqlTableCol)left).getTable(), ((SqlTableCol)left).getColumn());
			tmp = resultTableCompare((SqlResult)right, (SqlTableCol)left, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 3 && right.getOperationType() == 2) {
			rv = new SqlResult(((SqlTableCol)right).getTable(), ((SqlTableCol)right).getColumn());
			tmp = resultTableCompare((SqlResult)left, (SqlTableCol)right, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 2 && right.getOperationType() == 2) {
			rv = new SqlResult(((SqlTableCol)left).getTable(), ((SqlTableCol)left).getColumn());
			tmp = tableTableCompare((SqlTableCol)left, (SqlTableCol)right, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 3 && right.getOperationType() == 3) {
			rv = new SqlResult(((SqlResult)left).getTable(), ((SqlResult)left).getColumn());
			tmp = resultResultCompare((SqlResult)left, (SqlResult)right, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 3 && right.getOperationType() == 1) {
			rv = new SqlResult(((SqlResult)left).getTable(), ((SqlResult)left).getColumn());
			tmp = resultValueCompare((SqlResult)left, (SqlValues)right, operation);
			rv.setTableData(tmp);
		}
		else if (left.getOperationType() == 1 && right.getOperationType() == 3) {
			rv = new SqlResult(((SqlResult)right).getTable(), ((SqlResult)right).getColumn());
			tmp = resultValueCompare((SqlResult)right, (SqlValues)left, operation);
			rv.setTableData(tmp);
		}
		return rv;
	}
	


	//----------------------------------------------------------------------------
	// resolveCols (return fields after * or table columns from sql statement);
	//----------------------------------------------------------------------------
	private ArrayList<String> resolveCols(String table) {
		// Returns the select-list column names for a table, possibly including "*", or an empty
		// list when none were selected; resultResultCompare uses it to decide which right-side
		// columns to copy.
		ArrayList<String> rv = new ArrayList<>();
		ArrayList<SqlTableCol> columns = selectCols.get(table);
		// When nothing is stored under the given key, the name or alias is matched against the
		// FROM tables, and the lookup is retried under that table's FROM key, and for the main
		// table under "TOP".
		if (columns == null) {
			//	may be aliased so check for it.
			for (String key : fromTables.keySet()) {
				SqlStatementTable st = fromTables.get(key);
				if (st.name.equalsIgnoreCase(table) || table.equalsIgnoreCase(st.alias)) {
					columns = selectCols.get(key);
					break;
				}
			}
		}
		if (columns == null && table.equalsIgnoreCase(maintable)) columns = selectCols.get("TOP");
		if (columns != null) {
			for (SqlTableCol col : columns) {
				rv.add(col.getColumn());
			}
		}
		return rv;
	}



	//----------------------------------------------------------------------------
	// mergeValues (result may contain columns from both tables)
	//----------------------------------------------------------------------------
	private absRow mergeValues(absRow target, absRow from) {
		// Keys already in target win, so on a name clash the left row keeps its value. target is
		// changed in place and also returned.
		for (String key : from.keySet()) {
			if (! target.containsKey(key)) {
				target.put(key, from.get(key));
			}
		}
		return target;
	}


	//------------------------------------------------------------------------------------------
	// COMPARE OPERATIONS
	//	resultValueCompare		=	table	=, in, and, !=, not in
	//	resultTableCompare		=	table	in, =, and, !=, not in
	//	 resultResultCompare	=	table	in, =, and, !=, not in
	//	 tableValueCompare		=	value	in, =, and, !=, not in
	//	 tableTableCompare		=	table	in, =, and, !=, not in
	//------------------------------------------------------------------------------------------
	private absTable resultValueCompare(SqlResult result, SqlValues values, SqlOperation operation) {
		// A result with no table data yet starts from the full fetched table. A result produced by
		// an earlier operation carries its filtered rows, so chained conditions narrow earlier
		// results.
		absTable source = result.getTableData();
		if (source == null) {
			result.setTableData(tableData.get(result.getTable()));
			source = result.getTableData();
		}

		// rv starts from source.duplicate() and receives the matching rows below.
		absTable rv = source.duplicate();

		// "and" is treated like = here. A row is added once per matching value, so IN (1, 1) adds
		// a matching row twice. Matching uses String equals on the cell, so a cell held as a
		// number never equals the value string.
		if ("in".equalsIgnoreCase(operation.getOperation()) || "=".equalsIgnoreCase(operation.getOperation()) || "and".equalsIgnoreCase(operation.getOperation())) {
			//---- merge if any value is found
			for (absRow row : source.getRows()) {
				for (String value : values.getValues()) {
					if (row.get(result.getColumn()).equals(value)) {
						rv.addRow(row);
					}
				}
			}
		}
		else if ("not in".equalsIgnoreCase(operation.getOperation()) || "!=".equalsIgnoreCase(operation.getOperation())) {
			//---- merge if not value is found
			for (absRow row : source.getRows()) {
				// A row is kept only if its cell equals none of the values; for != the list holds
				// the single compared value.
				boolean canmerge = true;
				for (String value : values.getValues()) {
					if (row.get(result.getColumn()).equals(value)) {
						canmerge = false;
					}
				}
				if (canmerge) {
					rv.addRow(row);
				}
			}
		}
		else if ("and".equalsIgnoreCase(operation.getOperation())) {
			//	placeholder for table joins.
		}
		return rv;
	}

	/**
	 * Joins two fetched tables. Each left row is added once for every right row with an equal
	 * column value, and the right row's missing keys are then merged into that same row object. A
	 * left row matching two right rows is added twice.
	 */
	private absTable tableTableCompare(SqlTableCol left, SqlTableCol right, SqlOperation operation) {
		absTable source = tableData.get(left.getTable());
		absTable rv = source.duplicate();
		absTable right_table = tableData.get(right.getTable());

		if ("in".equalsIgnoreCase(operation.getOperation()) || "=".equalsIgnoreCase(operation.getOperation()) || "and".equalsIgnoreCase(operation.getOperation())) {
			for (absRow row : source.getRows()) {
				for (absRow rightrow : right_table.getRows()) {
					if (row.get(left.getColumn()).equals(rightrow.get(right.getColumn()))) {
						rv.addRow(row);
						row = mergeValues(row, rightrow);
					}
				}
			}
		}
		else if ("not in".equalsIgnoreCase(operation.getOperation()) || "!=".equalsIgnoreCase(operation.getOperation())) {
			// != and NOT IN keep the left rows that match no right row, without merging.
			for (absRow row : source.getRows()) {
				boolean canmerge = true;
				for (absRow rightrow : right_table.getRows()) {
					if (row.get(left.getColumn()).equals(rightrow.get(right.getColumn()))) {
						canmerge = false;
					}
				}
				if (canmerge) {
					rv.addRow(row);
				}
			}
		}

		return rv;
	}

	private absTable resultResultCompare(SqlResult left, SqlResult right, SqlOperation operation) {
		//----- left data
		absTable source = left.getTableData();
		// Both sides fall back to the fetched table when they carry no filtered data yet.
		if (source == null) {
			left.setTableData(tableData.get(left.getTable()));
			source = left.getTableData();
		}

		absTable rv = source.duplicate();
		//----- right data (need to add columns to new source so they are not lost)
		absTable right_table = right.getTableData();
		if (right_table == null) {
			right.setTableData(tableData.get(right.getTable()));
			right_table = right.getTableData();
		}
		ArrayList<String> leftcols = resolveCols(left.getTable());
		ArrayList<String> rightcols = resolveCols(right.getTable());
		// Right-side columns are added to rv's columns so that merged values have definitions. A
		// star adds all of them; otherwise each selected right column not already present is
		// added.
		for (String col : rightcols) {
			if (col.equalsIgnoreCase("*")) {
				//	add all right table columns
				for (String key : right_table.getColumns().keySet()) {
					rv.addColumn(right_table.getColumn(key));
				}
			}
			else if (! rv.getColumns().containsKey(col)) {
				//	add this column if not already added.
				rv.addColumn(right_table.getColumn(col).duplicate());
			}
		}

		//----- AND of two results on one table keeps the left rows that are also in the right result
		if ("and".equalsIgnoreCase(operation.getOperation()) && left.getTable().equalsIgnoreCase(right.getTable())) {
			// Same-table AND keeps a left row when the right result's rows contain it, by absRow
			// equality. For a = 5 AND b = 6 on one table, these are the rows passing b = 6 that
			// also passed a = 5.
			for (absRow row : source.getRows()) {
				if (right_table.getRows().contains(row)) {
					rv.addRow(row);
				}
			}
		}
		//----- if IN value or = value or AND value ok WHERE added table column is equal to data value
		else if ("in".equalsIgnoreCase(operation.getOperation()) || "=".equalsIgnoreCase(operation.getOperation()) || "and".equalsIgnoreCase(operation.getOperation())) {
			// For =, IN, or an AND across different tables, rows join on left column equal to
			// right column, skipping null values on either side. Each match adds the row and
			// merges in the right row's missing keys.
			for (absRow row : source.getRows()) {
				for (absRow r2 : right_table.getRows()) {
					Object v1 = row.get(left.getColumn());
					Object v2 = r2.get(right.getColumn());
					if (v1 != null && v2 != null && v1.equals(v2)) {
						rv.addRow(row);
						row = mergeValues(row, r2);
					}
				}
			}
		}
		//----- if NOT IN value or != value or AND value and added table column is not equal to data value
		else if ("not in".equalsIgnoreCase(operation.getOperation()) || "!=".equalsIgnoreCase(operation.getOperation())) {
			// != and NOT IN keep the left rows whose column equals no right row's column.
			for (absRow row : source.getRows()) {
				boolean canmerge = true;
				for (absRow r2 : right_table.getRows()) {
					if (row.get(left.getColumn()).equals(r2.get(right.getColumn()))) {
						canmerge = false;
					}
				}

				if (canmerge) {
					rv.addRow(row);
				}
			}
		}

		return rv;
	}

	private absTable resultTableCompare(SqlResult left, SqlTableCol right, SqlOperation operation) {
		//----- left data
		absTable source = left.getTableData();
		if (source == null) {
			left.setTableData(tableData.get(left.getTable()));
			source = left.getTableData();
		}
		// Same join and exclusion as tableTableCompare, but the left rows come from the result's
		// filtered data when present, so a join can follow an earlier filter.
		absTable rv = source.duplicate();

		//----- right data
		absTable right_table = tableData.get(right.getTable());

		//----- if IN table or = table or AND table then table  column is equal to table column then merge
		if ("in".equalsIgnoreCase(operation.getOperation()) || "=".equalsIgnoreCase(operation.getOperation()) || "and".equalsIgnoreCase(operation.getOperation())) {
			for (absRow row : source.getRows()) {
				for (absRow r2 : right_table.getRows()) {
					if (row.get(left.getColumn()).equals(r2.get(right.getColumn()))) {
						rv.addRow(row);
						row = mergeValues(row, r2);
					}
				}
			}
		}
		//----- if NOT IN table or != table or AND table then table  column is not equal to data column then merge
		else if ("not in".equalsIgnoreCase(operation.getOperation()) || "!=".equalsIgnoreCase(operation.getOperation())) {
			for (absRow row : source.getRows()) {
				//	get column data argument and match data value in source
				//	to add to rv.
				boolean canmerge = true;
				for (absRow r2 : right_table.getRows()) {
					if (row.get(left.getColumn()).equals(r2.get(right.getColumn()))) {
						canmerge = false;
					}
				}

				if (canmerge) {
					rv.addRow(row);
				}
			}
		}

		return rv;
	}

	private absTable tableValueCompare(SqlTableCol left, SqlValues values, SqlOperation operation) {
		// Looks the rows up by the operand's table and, failing that, by its alias. Matching
		// follows resultValueCompare but always runs on the full fetched table, never on an
		// earlier result.
		absTable source = tableData.get(left.getTable());

		if (source == null) {
			source = tableData.get(left.getTableAlias());
		}

		absTable rv = source.duplicate();

		if ("in".equalsIgnoreCase(operation.getOperation()) || "=".equalsIgnoreCase(operation.getOperation()) || "and".equalsIgnoreCase(operation.getOperation())) {
			//---- merge if any value is found
			for (absRow row : source.getRows()) {
				for (String value : values.getValues()) {
					if (row.get(left.getColumn()).equals(value)) {
						rv.addRow(row);
					}
				}
			}
		}
		else if ("not in".equalsIgnoreCase(operation.getOperation()) || "!=".equalsIgnoreCase(operation.getOperation())) {
			//---- merge if not value is found
			for (absRow row : source.getRows()) {
				boolean canmerge = true;
				for (String value : values.getValues()) {
					if (row.get(left.getColumn()).equals(value)) {
						canmerge = false;
					}
				}
				if (canmerge) {
					rv.addRow(row);
				}
			}
		}
		else if ("and".equalsIgnoreCase(operation.getOperation())) {
			//	placeholder for table joins.
		}
		return rv;
	}



}
