/*
 * Models one database table built from an XML document. Column definitions are kept by upper-case
 * name and rendered as JSON, as CREATE/DROP/TRUNCATE/DELETE text, as ALTER statements for columns
 * a live table lacks, and as a parameterized INSERT whose parameters prepareData binds from a
 * record map. getTableDDLStrings copies the column order into m_colNames and caches its output in
 * ddlStrings. It must run, directly or through getInsertStatement, before prepareData or
 * checkForAlters, and columns added afterwards are left out. Unless skipControlCols is set, the
 * control columns LOAD_ID, RECORD_ID, XMLNS, XMLSPACES and PARENT_ID lead the insert.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.utilities.string.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class XmlDocumentTable 
{
	private boolean shorten = false;
	private boolean useDataTypes = true;
	private  boolean skipControlCols = false;
	private String dbType;

	private String name;
	private String overrideName;  // used instead of the name when set
	private String xmlns;
	private String xmlnspaces;
	private String tableName;
	private String schema;
	private String prefix;
	private int length;
	private LinkedHashMap<String, XmlDocumentColumn> columns = new LinkedHashMap<String, XmlDocumentColumn>();

	/**
	 * Cache filled by the first getTableDDLStrings call and given an INSERT entry by
	 * getInsertStatement; it stays null until then.
	 */
	private LinkedHashMap<String,String> ddlStrings = null;

	/**
	 * checkForAlters reads dbStrType for the text columns it adds; all four stay empty for a
	 * dbType other than oracle or hsql.
	 */
	private String dbStrType = "";
	private String dbNumType = "";
	private String dbDatType = "";
	private String dbTimeType= "";

	/**
	 * 
	 * @param schema
	 * @param name
	 * @param prefix - a prefix to put in front of the naming convention for DDL creations, etc.  Not used in Json creation
	 */
	public XmlDocumentTable(String dbType, String name, String tableName, String schema, String prefix, String xmlns, String xmlnspaces)
	{
		this.dbType = dbType;
		this.name = name.toUpperCase();
		this.tableName = (tableName == null ? null : tableName.toUpperCase());
		this.schema = schema;
		this.prefix = prefix;
		this.xmlns = xmlns;
		this.xmlnspaces = xmlnspaces;
		
		// When the table name equals the prefix, the prefix is dropped and the table name, minus
		// one trailing underscore, becomes the name: tableName "ORDERS_" with prefix "orders_"
		// gives prefix "", and tableName and name "ORDERS".
		if (StringUtil.isValid(this.tableName)
				&& StringUtil.isValid(this.prefix)
				&& this.tableName.equalsIgnoreCase(this.prefix)) {
			this.prefix = "";
			if (this.tableName.endsWith("_")) {
				this.tableName = this.tableName.substring(0, this.tableName.length()-1);
			}
			this.name = this.tableName;
		}
		
		// Field initializers run before this body, so useDataTypes is still true here; a later
		// setUseDataTypes call does not change these type names.
		if ( "oracle".equalsIgnoreCase(this.dbType) ) {
			if ( useDataTypes ) {
				this.dbStrType = "VARCHAR2";
				this.dbNumType = "NUMBER";
				this.dbDatType = "DATE";
				this.dbTimeType= "TIMESTAMP";
				
			} else {
				this.dbStrType = "VARCHAR2";
				this.dbNumType = "VARCHAR2";
				this.dbDatType = "VARCHAR2";
				this.dbTimeType= "VARCHAR2";
			}
		} else if ( "hsql".equalsIgnoreCase(this.dbType) ) {
			if(useDataTypes) {
				this.dbStrType = "VARCHAR";
				this.dbNumType = "INTEGER";
				this.dbDatType = "DATETIME";
				this.dbTimeType= "DATETIME";
			} else {
				this.dbStrType = "VARCHAR";
				this.dbNumType = "VARCHAR";
				this.dbDatType = "VARCHAR";
				this.dbTimeType= "VARCHAR";
			}
		}
	}

	public void setOverrideName(String overrideName) { this.overrideName = overrideName; }


// defaults to false
	public void setSkipControlCols(boolean inNewSkip) {
		skipControlCols = inNewSkip;
	}

	public String getJson()
	{
		// JSON uses the override or the upper-cased tableName, not name; values are concatenated
		// as they are, so a null schema shows as the text null inside quotes.
		String tablename = (StringUtil.isValid(overrideName) ? overrideName : tableName);

		String json = "{\"tablename\":\"" + tablename + "\",\"schema\":\"" + schema + "\",\"columns\":[";
		boolean isFirst = true;
		for ( String colName : columns.keySet() )
		{
			json += (isFirst ? "" : ",") + columns.get(colName).getJson();
			isFirst = false;
		}
		json += "]}";
		return json;
	}

	public void setUseDataTypes(boolean newUseDataTypes) {
		this.useDataTypes = newUseDataTypes;
	}

	/**
	 * Keys the column by its name exactly as given, while getColumn upper-cases its argument, so
	 * it finds this column only when the name is already upper case; a repeated name replaces the
	 * earlier column but keeps its position.
	 */
	public void addColumn(XmlDocumentColumn column)
	{
		columns.put(column.name, column);
	}

	public void addColumn(XmlDocumentMap map, String newtype)
	{

		// column names are kept in upper case
		String colName = XMLReservedNames.checkColumnName(map.name.toUpperCase());

		if ( columns.containsKey( colName ) )  // existing column: only widen its max length
		{
			XmlDocumentColumn column = columns.get(colName);
			if (column.maxLen < map.maxLength) {
				column.maxLen = map.maxLength;
			}
		}
		else
		{
			// The flag is read on each call, so columns added before and after setUseDataTypes can
			// carry different data types.
			if ( useDataTypes ) 
			{
				XmlDocumentColumn column = new XmlDocumentColumn(colName, map.name, newtype, map.maxLength, map.datatype);
				columns.put(colName, column);
			}
			else {
				XmlDocumentColumn column = new XmlDocumentColumn(colName, map.name, newtype, map.maxLength, "char");  // we just treat everything as a string!
				columns.put(colName, column);
			}
		}
	}

	/**
	 * Returns the live map, so a caller's changes affect every later DDL, insert and JSON output.
	 */
	public LinkedHashMap<String,XmlDocumentColumn> getColumns()
	{
		return columns;
	}


	public XmlDocumentColumn getColumn(String colName)
	{
		return columns.get(colName.toUpperCase());
	}

	@Override
	public String toString()
	{
		String text = "";
		String tablename = (StringUtil.isValid(overrideName) ? overrideName : tableName);

		// Prints the constructor's name and then the table name (override or tableName), with the
		// schema and a dot only when a schema is set.
		text = "[" + name + "] [" + (schema==null?"": schema + ".") + tablename + "]\n";
		for ( String colName : columns.keySet() )
		{
			text += "  " + columns.get(colName) + "\n";
		}
		return text;
	}

	public String getTableName()
	{
		// Name used in every generated statement; it falls back to name (from the constructor's
		// name argument, or from tableName when the prefix matched), not tableName.
		return (StringUtil.isValid(overrideName) ? overrideName : name);
	}
	
	public static String getGoodTableName(String parentName, String childName, int maxLen)
	{
		return getGoodTableName(parentName, childName, maxLen, true);
	}

	/**
	 * Joins parent and child name into a table name.
	 * {@code maxLen} and {@code withSchema} are currently not applied.
	 * @param parentName Name of parent
	 * @param childName Child name to append to parent
	 * @return resulting table name
	 */
	public static String getGoodTableName(String parentName, String childName, int maxLen, boolean withSchema)
	{
		// Plain concatenation: "ORDER" and "LINE" give "ORDERLINE".
		String tableName = parentName + childName;
		return tableName;
	}

	/**
	 * Just the table name without the schema.
	 * @return Unqualified table name with prefix
	 */
	public String getTableNameNoSchema()
	{
		// String concatenation turns a null prefix into the text null at the front.
		return prefix + (StringUtil.isValid(overrideName) ? overrideName : name);
	}

	private ArrayList<String> m_colNames = null;
	public ArrayList<String> commentStrings = null;
	public ArrayList<String> getCommentStrings() { return commentStrings; }
	/**
	 * Builds the statements once; later calls return the cached map and ignore their dbType.
	 * commentStrings gets a new empty list on every call but is filled only on the first, so a
	 * later call leaves it empty.
	 */
	public LinkedHashMap<String,String> getTableDDLStrings(String dbType)
	{
		commentStrings = new ArrayList<String>();
		if (this.ddlStrings == null)
		{
			// Column order fixed here; columns added after this are absent from the DDL, the
			// insert and the bindings.
			m_colNames = new ArrayList<String>();
			for ( String colName : columns.keySet() )
			{
				m_colNames.add(colName);
			}

			this.ddlStrings = new LinkedHashMap<String,String>();
			String createStr = "";
			String dropStr   = "";
			String truncStr   = "";
			String deleteStr   = "";
			String commentStr = "";

			if ("hsql".equalsIgnoreCase(dbType))
			{
				// The five control columns come first; XMLNS and XMLSPACES default to the
				// constructor's namespace values with single quotes doubled.
				createStr += "CREATE TABLE " + getTableName() + "(LOAD_ID VARCHAR(2000)"
						+ ", RECORD_ID INTEGER"
						+ ", XMLNS VARCHAR(200) DEFAULT '" + quoteLiteral(xmlns) + "'"
						+ ", XMLSPACES VARCHAR(2000) DEFAULT '" + quoteLiteral(xmlnspaces) + "'"
						+ ", PARENT_ID VARCHAR(2000)";

				dropStr   = "DROP TABLE " + getTableName(); 
				truncStr   = "TRUNCATE TABLE " + getTableName(); 
				deleteStr   = "DELETE FROM " + getTableName(); 
			}
			else if ("oracle".equalsIgnoreCase(dbType))
			{
			        createStr += "CREATE TABLE " + getTableName() + "(LOAD_ID VARCHAR2(2000)"
				+ ", RECORD_ID NUMBER"
				+ ", XMLNS VARCHAR2(200) DEFAULT '" + quoteLiteral(xmlns) + "'"
				+ ", XMLSPACES VARCHAR2(2000) DEFAULT '" + quoteLiteral(xmlnspaces) + "'"
				+ ", PARENT_ID VARCHAR2(2000)";

				dropStr   = "DROP TABLE " + getTableName(); 
				truncStr   = "TRUNCATE TABLE " + getTableName(); 
				deleteStr   = "DELETE FROM " + getTableName(); 
			}
			
			for ( String colName : m_colNames )
			{
				XmlDocumentColumn column = columns.get(colName);
				// With data types off, each shared column object's database type is overwritten to
				// char before its definition is rendered.
				if ( ! useDataTypes )
				{
					column.setDatabaseType("char");
				}
				String buildStr = column.getBuildString(dbType);
				createStr += "  , " + buildStr;
				commentStr = columns.get(colName).getCommentString(this.getTableName(), dbType);
				commentStrings.add(commentStr);
			}
			createStr += ")";

			ddlStrings.put("CREATE", createStr);
			ddlStrings.put("DROP", dropStr);
			ddlStrings.put("TRUNCATE", truncStr);
			ddlStrings.put("DELETE", deleteStr);
		}
		return ddlStrings; 
	}

	private static String quoteLiteral(String value)
	{
		// Doubles single quotes for use inside a SQL literal, so a'b becomes a''b; a null value
		// becomes the text null through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	public String getDDLString(String type)
	{
		// Before getTableDDLStrings runs, ddlStrings is null and this throws NullPointerException.
		// Keys are CREATE, DROP, TRUNCATE, DELETE and, once getInsertStatement has run, INSERT.
		return ddlStrings.get(type);
	}

	public ArrayList<String> checkForAlters(String dbType, Connection conn) throws SQLException
	{
		// Reads the live table's column names (control columns excluded) by its name without
		// schema, and returns one ALTER for each m_colNames entry that is absent; m_colNames must
		// already be built.
		String colQueryString = "";
		ArrayList<String> colList = new ArrayList<String>();
		String alterTableString = "";

		if ("hsql".equalsIgnoreCase(dbType))
		{
			colQueryString  = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='PUBLIC' AND TABLE_NAME=?"
					+ " AND COLUMN_NAME NOT IN ('LOAD_ID', 'RECORD_ID', 'PARENT_ID', 'XMLNS', 'XMLSPACES') ORDER BY ORDINAL_POSITION";
			alterTableString = "ALTER TABLE " + getTableName() + " ADD <<colstring>>";
		}
		else if ("oracle".equalsIgnoreCase(dbType))
		{
			colQueryString = "SELECT COLUMN_NAME FROM ALL_TAB_COLS WHERE OWNER=USER AND TABLE_NAME=upper(?)"
					+ " AND COLUMN_NAME NOT IN ('LOAD_ID', 'RECORD_ID', 'PARENT_ID', 'XMLNS', 'XMLSPACES') ORDER BY COLUMN_ID";
			alterTableString = "ALTER TABLE " + getTableName() + " ADD (<<colstring>>)";
		}

		PreparedStatement colCheckStatement = conn.prepareStatement(colQueryString);
		ResultSet rs = null;
		try
		{
			ArrayList<String> columnList = new ArrayList<String>();
			colCheckStatement.setString(1, getTableNameNoSchema());
			rs = colCheckStatement.executeQuery();
			while(rs.next())
			{
				String column = rs.getString(1);
				columnList.add(column);
			}

			if ( ! skipControlCols )
			{
				// These two ALTERs are added whether or not the table already has XMLNS and
				// XMLSPACES.
				colList.add( alterTableString.replaceAll("<<colstring>>", "XMLNS " + dbStrType + "(2000)") );
				colList.add( alterTableString.replaceAll("<<colstring>>", "XMLSPACES " + dbStrType + "(2000)") );
			}

			for ( String colName : m_colNames )
			{
				// Exact, case-sensitive match against the catalog names; the column keys are upper
				// case.
				if ( ! columnList.contains(colName) )
				{
					XmlDocumentColumn column = columns.get(colName);
					if ( null != column )
					{
						String tempString = column.getBuildString(dbType);
						String tempStat = alterTableString.replaceAll("<<colstring>>", tempString);
						colList.add(tempStat);
					}
					else
					{
						// A name with no column object falls back to a text column of length 2000.
						colList.add( alterTableString.replaceAll("<<colstring>>", colName + " " + dbStrType + "(2000)") );
					}
				}
			}
		}
		finally
		{
			// Close failures are swallowed, including the NullPointerException when the query
			// never produced a result set.
			try { rs.close(); } catch (Exception e){}
			try { colCheckStatement.close(); } catch (Exception e){}
		}

		return colList;
	}

	public String getInsertStatement(String dbType)
	{
		// Builds the INSERT once and caches it under "INSERT"; later calls return it whatever
		// dbType they pass. Example without skipping, with string column A and date column B:
		// INSERT INTO T (LOAD_ID, RECORD_ID, XMLNS, XMLSPACES, PARENT_ID, A, B) values (?, ?, ?,
		// ?, ?, ?, X), where X is B's getToDate text.
		if(m_colNames == null)
		{
			getTableDDLStrings(dbType);
		}

		if (ddlStrings.containsKey("INSERT"))
		{
			return ddlStrings.get("INSERT");
		} else {
			String insertStr = "INSERT INTO " + getTableName() 
			+ " (";
			String colString = "LOAD_ID, RECORD_ID, XMLNS, XMLSPACES, PARENT_ID";
			String valueString = "?, ?, ?, ?, ?";

			if ( this.skipControlCols )
			{
				colString = "";
				valueString = "";
			}

			// without control columns the first column gets no leading separator
			boolean first = this.skipControlCols;
			for ( String colName : m_colNames)
			{
				colString += (first ? "" : ", ") + colName;
				XmlDocumentColumn newColumn = columns.get(colName);
				// The value expression here depends on the column's type, while prepareData picks
				// its binding by databaseType.
				if ( "date".equalsIgnoreCase(newColumn.type) )
				{
					String dateString = newColumn.getToDate(dbType);
					valueString += (first ? "" : ", ") + dateString;
				}
				else if ( "timestamp".equalsIgnoreCase(newColumn.type) )
				{
					String dateString = newColumn.getToTimestamp(dbType);
					valueString += (first ? "" : ", ") + dateString;
				}
				else
				{
					valueString += (first ? "" : ", ") + "?";
				}
				first = false;
			}

			insertStr += colString + ") values (";
			insertStr += valueString + ")";
			ddlStrings.put("INSERT", insertStr);
			return insertStr;
		}
	}


	public void prepareData(PreparedStatement pstatement, LinkedHashMap<String,String> record)
	{
		// Binds in the order getInsertStatement lists columns: the five control values first
		// (unless skipped), then each name in m_colNames. Data keys match case-insensitively
		// through this upper-cased copy; control values are read from the original map by their
		// exact upper-case keys.
		LinkedHashMap<String,String> upRecord = new LinkedHashMap<String,String>();
		for ( String key : record.keySet() )
		{
			upRecord.put(key.toUpperCase(), record.get(key));
		}

		int index = 1;
		if ( ! skipControlCols ) 
		{
			setStringValue (pstatement, index++, record.get("LOAD_ID"));
			setNumberValue (pstatement, index++, record.get("RECORD_ID"));
			setStringValue (pstatement, index++, record.get("XMLNS"));
			setStringValue (pstatement, index++, record.get("XMLSPACES"));
			setStringValue (pstatement, index++, record.get("PARENT_ID"));
		}

		for ( String colName : m_colNames )
		{
			String value = upRecord.get(colName);
			XmlDocumentColumn col = columns.get(colName);

			// A missing value binds as an empty string, not SQL null, except in date columns,
			// which bind null.
			if ( value == null ) { value = ""; }
			else 
			{
				// Newlines become _nl_ before trim, so only the other leading and trailing
				// whitespace is removed: "\nabc \n" becomes "_nl_abc _nl_" and is restored to
				// "\nabc \n" below.
				value = value.replaceAll("\n", "_nl_").trim();
			}

			// restore the placeholders substituted earlier
			if ( StringUtil.isValid(value) )
			{
				value = value.replaceAll("_amp_", "&");
				value = value.replaceAll("_gt_", ">");
				value = value.replaceAll("_lt_", "<");
				value = value.replaceAll("_nl_", "\n");
				
				// The cut comes after the placeholders are restored, so the 2000-character limit
				// applies to the final text.
				if (value.length() > 2000) value = value.substring(0, 2000);
			}
			
			// Only databaseType "date" gets a typed binding; everything else, numbers included,
			// binds as a string.
			if ( "date".equalsIgnoreCase(col.databaseType ) )
			{
				setDateValue (pstatement, index++, value);
			} else {
				setStringValue (pstatement, index++, value);
			}
		}
	}

	private void setStringValue(PreparedStatement pstatement, int index, String newValue)
	{
		try
		{
			// SQL errors are printed and anything else is ignored, so on failure the parameter may
			// stay unset.
			pstatement.setString(index, newValue);
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}
		catch (Exception e) {}
	}

	/**
	 * Parses yyyy-MM-dd; empty input binds SQL null, unparseable input is printed and binds SQL null.
	 */
	private void setDateValue(PreparedStatement pstatement, int index, String newValue)
	{
		try
		{
			if (StringUtil.isValid(newValue))
			{
				// Parsed in the English locale as midnight in the JVM default time zone;
				// parse(String) reads from the start and ignores text after a matching date, so a
				// date followed by a time keeps only the date. A ParseException lands in the last
				// catch, which binds null.
				Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(newValue);
				long time = date.getTime();
				java.sql.Date sqlDate = new java.sql.Date ( time );
				pstatement.setDate(index, sqlDate);
			}
			else
			{
				pstatement.setDate(index, null);
			}
		}
		catch (java.lang.NumberFormatException nfe)
		{
			try { pstatement.setString(index, ""); }
			catch (SQLException sqle) {
				nfe.printStackTrace();
			}
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { pstatement.setDate(index, null); }
			catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}

	private void setNumberValue(PreparedStatement pstatement, int index, String newValue)
	{
		try
		{
			// "12" binds the int 12; "12.5", an empty value or null throws NumberFormatException,
			// and an empty string is bound instead.
			int i = Integer.parseInt(newValue);
			pstatement.setInt(index, i);
		}
		catch (java.lang.NumberFormatException nfe)
		{
			try { pstatement.setString(index, ""); }
			catch (SQLException sqle) {
				nfe.printStackTrace();
			}
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getLength()    { return length; }
	public void setLength(int val) { length = val; }
}
