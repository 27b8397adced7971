/*
 * Builds PostgreSQL SQL text for reading the catalog (tables, columns, primary keys, column
 * descriptions) and for the framework's STFW_TABLES and STFW_TABLE_COLS rows, maps neutral type
 * placeholders such as <<VARCHAR>> to PostgreSQL types, binds typed statement parameters and turns
 * arbitrary tokens into usable identifiers. Most methods only return SQL strings, and literal
 * values spliced into them go through escapeLiteral first. The inherited globalContext is the
 * shared state, read for "data.connection" and "server.id". The inner PostgreSQLTable and
 * PostgreSQLColumn, made by newTable and newColumn, fill their fields from rows of the catalog
 * queries. getTableCreate and getTableInsert are the only methods that run queries, through the
 * DataConnection they are given.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.string.DateUtils;
import com.fenvenex.utilities.string.StringUtil;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

public class PostgreSQL
extends
  absDatabase
{
  public PostgreSQL(ServerObjectSpace context) {
    // The context is handed to absDatabase, which exposes it as globalContext for the methods
    // below.
    super(context);
  }
  /**
   * Doubles each single quote so the value can sit inside a '...' SQL literal, for example O'Brien
   * becomes O''Brien. A null value stays null.
   */
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }
  /**
   * <p>getDefaultDate.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String getDefaultDate() {
    return "current_date";
  }
  /**
   * <p>querySequence.</p>
   *
   * @param sequenceName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String querySequence(String sequenceName) {
    // The name is escaped and quoted, so querySequence("seq_a") yields SELECT NEXTVAL('seq_a').
    return "SELECT NEXTVAL('"+ escapeLiteral(sequenceName) +"')";
  }
  /**
   * <p>safeSchema.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String safeSchema(String catalog) {
    // Requires a DataConnection stored under "data.connection" in the shared context; it is only
    // used when no catalog is given.
    DataConnection dc = (DataConnection)globalContext.get("data.connection");
    String result = "", schema;
    
    // Without a catalog, fall back to the connection's current catalog
    if(!StringUtil.isValid(catalog)) {
      try {
        // A null or invalid catalog takes the connection's current catalog, for example a
        // connection on catalog sales yields 'sales' with the quotes included.
        schema = "'"+ escapeLiteral(dc.getCatalog()) +"'";
      } catch (SQLException e) {
        // If reading the current catalog fails, the given catalog text is quoted instead, so the
        // SQLException is not passed on.
        schema = "'"+ escapeLiteral(catalog) +"'";
      }
    } else {
      schema = "'"+ escapeLiteral(catalog) +"'";
    }

    result = schema;
    
    return result;
  }
  /**
   * <p>getUpdateTableOwner.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String getUpdateTableOwner() {
    // Passing null makes safeSchema use the connection's current catalog, so the owner is set only
    // on rows whose table_source is '-1' or empty.
    return "UPDATE STFW_TABLES\n   SET owner = "+ safeSchema(null) +"\n WHERE table_source = '-1' OR table_source = ''";
  }
  /**
   * <p>getTypeString.</p>
   *
   * @param token a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String getTypeString(String token) {
    // Matching is case-insensitive, so <<number>> also becomes numeric. Several placeholders share
    // a target: VARCHAR, VARCHAR2 and CHARACTER map to VARCHAR, while NUMBER and DECIMAL map to
    // numeric.
    if ("<<VARCHAR>>".equalsIgnoreCase(token))
      return "VARCHAR";
    if ("<<VARCHAR2>>".equalsIgnoreCase(token))
      return "VARCHAR";
    if ("<<NUMBER>>".equalsIgnoreCase(token))
      return "numeric";
    if ("<<DATE>>".equalsIgnoreCase(token))
      return "DATE";
    if ("<<TIMESTAMP>>".equalsIgnoreCase(token))
      return "TIMESTAMPTZ\n";
    if ("<<CLOB>>".equalsIgnoreCase(token))
      return "TEXT";
    if ("<<BLOB>>".equalsIgnoreCase(token))
      return "BYTEA";
    if ("<<CHARACTER>>".equalsIgnoreCase(token))
      return "VARCHAR";
    if ("<<DECIMAL>>".equalsIgnoreCase(token))
      return "numeric";
    // Any token that is not a known placeholder, including null, is returned unchanged, so real
    // PostgreSQL types pass straight through.
    return token;
  }
  /**
   * <p>getRightNow.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String getRightNow() {
    Calendar rightNow = Calendar.getInstance();
    // Pattern dd-MMM-yyyy gives a two-digit day, abbreviated month name and four-digit year, then
    // uppercased. The month text follows the JVM's default locale.
    return new SimpleDateFormat("dd-MMM-yyyy").format(rightNow.getTime()).toUpperCase();
  }
  /**
   * <p>setPreparedParam.</p>
   *
   * @param out a {@link java.sql.PreparedStatement} object.
   * @param index a int.
   * @param name a {@link java.lang.String} object.
   * @param token a {@link java.lang.String} object.
   * @throws java.sql.SQLException if any.
   */
  @Override
  public void setPreparedParam(PreparedStatement out, int index, String name, String token) throws SQLException {
    // The name is the column type and is compared case-insensitively; a null name throws
    // NullPointerException before any binding.
    if(name.equalsIgnoreCase("integer")) {
      // An empty or invalid token binds 0 rather than SQL NULL. Text that is not a whole number
      // throws NumberFormatException from parseInt.
      out.setInt(index,StringUtil.isValid(token)?Integer.parseInt(token):0);
    } else
    if(name.equalsIgnoreCase("bigint") || name.equalsIgnoreCase("NUMBER")) {
      // bigint and NUMBER both bind as long, so "42" with name BIGINT calls setLong(index, 42). An
      // empty token binds 0.
      long temp = StringUtil.isValid(token)?Long.parseLong(token):0;
      out.setLong(index,temp);
    } else
    if(name.equalsIgnoreCase("date")) {
      // Missing or unparsable dates default to today
      if(StringUtil.isValid(token)) {
        Date temp = DateUtils.makeDate(token);
        if (temp == null) {
          out.setDate(index,java.sql.Date.valueOf(LocalDate.now()));
        } else {
          // The java.util.Date from DateUtils is converted through its epoch milliseconds, because
          // setDate needs java.sql.Date.
          out.setDate(index,new java.sql.Date(temp.getTime()));
        }
      }
      else {
        out.setDate(index,java.sql.Date.valueOf(LocalDate.now()));
      }
    } else {
      // Every other type name binds the token as text, and a null token is passed to setString
      // unchanged.
      out.setString(index,token);
    }
  }
  /**
   * <p>queryTableCount.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTableCount(String catalog, String tableName) {
    // A null catalog becomes an empty string, and either way the isValid test below then writes
    // 1=1, so the table is matched in every catalog.
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
  	// Table and catalog names are compared through upper() on both sides, so "orders" also finds
  	// ORDERS. The query returns one count row.
  	return ("SELECT count(*) "+
            "  FROM INFORMATION_SCHEMA.TABLES " +
            " WHERE " +(StringUtil.isValid(catalog)?"upper(TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
  					"   AND UPPER(TABLE_NAME) = UPPER('" + escapeLiteral(tableName) +"')");
  }
  /**
   * <p>queryTable.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTable(String catalog, String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
  	// Same filter as queryTableCount but returns the full INFORMATION_SCHEMA.TABLES rows;
  	// PostgreSQLTable.loadFromRset reads table_catalog and table_name from such rows.
  	return ("SELECT * "+
            "  FROM INFORMATION_SCHEMA.TABLES " +
            " WHERE " +(StringUtil.isValid(catalog)?"upper(TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
  					"   AND UPPER(TABLE_NAME) = UPPER('" + escapeLiteral(tableName) +"')");
  }
  /**
   * <p>getValidateTable.</p>
   *
   * @param tableName a {@link java.lang.String} object.
   * @param catalog a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String getValidateTable(String tableName, String catalog) {
	// Rows are limited to this server's "server.id" from the context. TABLE_NAME is compared with
	// the uppercased name, and a row whose TABLE_SOURCE is the catalog, '-1' or empty all count as
	// a match.
	return "SELECT * FROM STFW_TABLES"+
		   "  WHERE STFW_SERVER_UUID='"+ globalContext.getString("server.id") +"'"+
  	       "    AND TABLE_NAME=upper('"+ escapeLiteral(tableName) +"')"+
           "   AND (TABLE_SOURCE='"+ escapeLiteral(catalog) +"' OR TABLE_SOURCE='-1' OR TABLE_SOURCE = '')";
  }
  /**
   * <p>queryTablePK.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTablePK(String catalog, String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
  	// Joins the constraint, constraint column and column views on schema, table and column name so
  	// only columns of the PRIMARY KEY constraint are returned, each uppercased.
  	return ("SELECT upper(c.column_name)\n"+
            "  FROM information_schema.table_constraints tc \n"+
            "  JOIN information_schema.constraint_column_usage AS ccu USING (constraint_schema, constraint_name) \n"+
            "  JOIN information_schema.columns AS c ON c.table_schema = tc.constraint_schema AND tc.table_name = c.table_name AND ccu.column_name = c.column_name\n"+
            "WHERE constraint_type = 'PRIMARY KEY' \n"+
            "  AND UPPER(tc.table_name) = UPPER('" + escapeLiteral(tableName) + "')\n" +
            (StringUtil.isValid(catalog)?"  AND upper(ccu.TABLE_CATALOG)=upper(ccu.table_catalog)":"")
    );
  }
  /**
   * <p>queryTableColumnNames.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTableColumnNames(String catalog, String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
  	// Returns only the uppercased column name and its data_type in ordinal order; the two LEFT
  	// joins add no selected columns, so each column still gives at least one row.
  	return ("SELECT upper(CC.column_name), CC.data_type\n"+
            "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n" +
            " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n" +
            " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n" +
            " WHERE " +(StringUtil.isValid(catalog)?"upper(CC.TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
  					"   AND upper(CC.TABLE_NAME)=upper('"+ escapeLiteral(tableName) +"') ORDER BY ordinal_position"
    );
  }
  /**
   * <p>queryTableColumns.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTableColumns(String catalog, String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
  	// Adds the column comment from PG_DESCRIPTION, found through the table's relid and objsubid
  	// equal to the column's ordinal_position. A column without a comment gives a null description,
  	// since both joins are LEFT OUTER.
  	return ("SELECT CC.*\n" +
            "     , DES.description\n" +
            "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n" +
            " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n" +
            " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n" +
            " WHERE " +(StringUtil.isValid(catalog)?"upper(CC.TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
  					"   AND upper(CC.TABLE_NAME)=upper('"+ escapeLiteral(tableName) +"') ORDER BY ordinal_position"
    );
  }
  /**
   * <p>queryDescriptiveColumns.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryDescriptiveColumns(String catalog, String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
    // Without a comment, the description falls back to the quoted text at the start of
    // column_default. For '''ACTIVE''::character varying' shown as 'ACTIVE'::character varying,
    // substr from 2 gives ACTIVE'::character varying, the quote is at position 7, and 6 characters
    // give ACTIVE.
    return "SELECT COALESCE(DES.description, substr(CC.column_default,2,POSITION('''' IN substr(CC.column_default,2))-1 ) ) DESCRIPTION\n"+
           "      , CC.column_name\n"+
           "      , ordinal_position COLUMN_ID\n"+
           "      , data_type\n"+
           "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
           " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
           " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n"+
           " WHERE " +(StringUtil.isValid(catalog)?"upper(CC.TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
           "   AND upper(CC.TABLE_NAME)=upper('"+ escapeLiteral(tableName) +"')\n ORDER BY ordinal_position";
  }
  /**
   * <p>queryMissingTableColumns.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryMissingTableColumns(String catalog,String tableName) {
    if (!StringUtil.isValid(catalog)) {
      catalog = "";
    }
    // Lists catalog columns of the table that have no row in STFW_TABLE_COLS for this server, so
    // repeated runs only return newly added columns.
    return "SELECT CC.*\n"+
           "     , DES.*\n"+
           "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
           " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
           " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = tto.relid  AND DES.objsubid=CC.ordinal_position)\n"+
           " WHERE " +(StringUtil.isValid(catalog)?"upper(CC.TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
           "   AND upper(CC.TABLE_NAME)=upper('"+ escapeLiteral(tableName.toUpperCase()) +"')\n"+
           "   AND upper(COLUMN_NAME) NOT IN (\n"+
           "         SELECT COLUMN_NAME \n"+
           "           FROM STFW_TABLE_COLS \n"+
           "          WHERE TABLE_NAME='"+ escapeLiteral(tableName.toUpperCase()) +"' \n"+
           "            AND STFW_SERVER_UUID='"+ globalContext.getString("server.id") +"')\n"+
           "ORDER BY cc.ordinal_position"; 
  }
  /**
   * <p>queryTableColumnDropdown.</p>
   *
   * @param catalog a {@link java.lang.String} object.
   * @param tableName a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String queryTableColumnDropdown(String catalog, String tableName) {
    // ID and VALUE both carry the uppercased column name. DISTINCT folds duplicates that arise
    // when the same table name exists in more than one schema and the catalog filter is 1=1.
    return "SELECT distinct upper(COLUMN_NAME) ID, upper(COLUMN_NAME) VALUE, DATA_TYPE DATA_TYPE, ordinal_position\n"+
           "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
           " WHERE " +(StringUtil.isValid(catalog)?"upper(CC.TABLE_CATALOG)=upper('" + escapeLiteral(catalog) + "')":"1=1")+
           "   AND upper(table_name) = upper('"+escapeLiteral(tableName)+"') ORDER BY cc.ordinal_position";
  }
  /**
   * <p>newColumn.</p>
   *
   * @return a {@link com.fenvenex.utilities.parser.table.absDatabaseColumn} object.
   */
  @Override
  public absDatabaseColumn newColumn() {
    // PostgreSQLColumn is an inner class, so each column object is tied to this PostgreSQL
    // instance.
    return new PostgreSQLColumn();
  }
  /**
   * <p>newTable.</p>
   *
   * @return a {@link com.fenvenex.utilities.parser.table.absDatabaseTable} object.
   */
  @Override
  public absDatabaseTable newTable() {
    // PostgreSQLTable is an inner class as well, bound to this instance.
    return new PostgreSQLTable();
  }
  /**
   * <p>checkValidTableName.</p>
   *
   * @param token a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String checkValidTableName(String token) {
	// NOTE: Check the start of the column value to make sure it is a character.
    // ONLY letters (case insensitive), numbers 0-9, _ $ # are kept
    String result = token;
    // Null or invalid tokens skip all checks and are returned as given.
    if(StringUtil.isValid(token)) {
      // A first character that is not an ASCII letter gets an X prefix, for example 1st-col
      // becomes X1st-col.
      if(!((token.charAt(0)>='A')&&(token.charAt(0)<='Z'))) {
        if(!((token.charAt(0)>='a')&&(token.charAt(0)<='z'))) {
          result = "X"+token;
        }
      }
      byte[] postgres = null;
      // The buffer has one slot per character. Only ASCII bytes are kept and each comes from one
      // character, so idx never passes the buffer length even when getBytes yields extra bytes for
      // non-ASCII text.
      postgres = new byte[result.length()];
      int idx=0;
      // Bytes outside A-Z, a-z, 0-9, #, $ and _ are dropped, including every byte of a multi-byte
      // character since those bytes are negative. X1st-col becomes X1stcol.
      for(byte z:result.getBytes()) {
        if (z=='#') postgres[idx++] = z; else
        if (z=='$') postgres[idx++] = z; else
        if (z=='_') postgres[idx++] = z; else
        if((z>='A') && (z<='Z')) postgres[idx++] = z; else
        if((z>='a') && (z<='z')) postgres[idx++] = z; else
        if((z>='0') && (z<='9')) postgres[idx++] = z;
      }
      // The whole buffer is decoded, and the unused zero bytes at its end are cut off by keeping
      // the first idx characters.
      result = new String(postgres, StandardCharsets.UTF_8).substring(0,idx);
    }
	return result;
  }
  /**
   * <p>checkReservedColName.</p>
   *
   * @param token a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  @Override
  public String checkReservedColName(String token) {
	// Tokens that are not reserved keep their text and only go through checkValidTableName at the
	// end.
	String result = token;
    // Reserved words get an X prefix
    if       ("ACCESS"      .equalsIgnoreCase(token)) {
      // Matching ignores case and the prefix keeps the token's own case, so date becomes Xdate and
      // DATE becomes XDATE.
      result = "X"+ token;
    } else if("ADD"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ALL"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ALTER"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("AND"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ANY"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ARRAYLEN"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("AS"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ASC"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("AUDIT"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("BETWEEN"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("BY"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CHAR"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CHECK"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CLUSTER"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("COLUMN"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("COMMENT"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("COMPRESS"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CONNECT"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CREATE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("CURRENT"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DATE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DECIMAL"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DEFAULT"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DELETE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DESC"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DISTINCT"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("DROP"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ELSE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("EXCLUSIVE"   .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("EXISTS"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("FILE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("FLOAT"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("FOR"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("FROM"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("GRANT"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("GROUP"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("HAVING"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("IDENTIFIED"  .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("IMMEDIATE"   .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("IN"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INCREMENT"   .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INDEX"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INITIAL"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INSERT"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INTEGER"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INTERSECT"   .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("INTO"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("IS"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("LEVEL"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("LIKE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("LOCK"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("LONG"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("MAXEXTENTS"  .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("MINUS"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("MODE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("MODIFY"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NOAUDIT"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NOCOMPRESS"  .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NOT"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NOTFOUND"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NOWAIT"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NULL"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("NUMBER"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("OF"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("OFFLINE"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ON"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ONLINE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("OPTION"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("OR"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ORDER"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("PCTFREE"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("PRIOR"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("PRIVILEGES"  .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("PUBLIC"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("RAW"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("RENAME"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("RESOURCE"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("REVOKE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ROW"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ROWID"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ROWLABEL"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ROWNUM"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("ROWS"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("START"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SELECT"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SESSION"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SET"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SHARE"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SIZE"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SMALLINT"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SQLBUF"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SUCCESSFUL"  .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SYNONYM"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("SYSDATE"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("TABLE"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("THEN"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("TO"          .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("TRIGGER"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("UID"         .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("UNION"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("UNIQUE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("UPDATE"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("USER"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("VALIDATE"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("VALUES"      .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("VARCHAR"     .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("VARCHAR2"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("VIEW"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("WHENEVER"    .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("WHERE"       .equalsIgnoreCase(token)) {
      result = "X"+ token;
    } else if("WITH"        .equalsIgnoreCase(token)) {
      result = "X"+ token;
    }
    // Every result, prefixed or not, is then sanitized, so my col comes back as mycol and 9lives
    // as X9lives.
    result = checkValidTableName(result);
    return result;
  }
  /**
   * <p>PostgreSQLTable class.</p>
   *
   */
  public class PostgreSQLTable
  extends
    absDatabaseTable
  {
    /**
     * <p>getDefaultDate.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getDefaultDate() {
      return "current_date";
    }
    /**
     * <p>loadFromRset.</p>
     *
     * @param rset a {@link java.sql.ResultSet} object.
     * @throws java.sql.SQLException if any.
     */
    @Override
    public void loadFromRset(ResultSet rset) throws SQLException{
      // Expects rows shaped like queryTable's output. table_name must be non-null, because it is
      // uppercased without a check.
      OWNER = rset.getString("table_catalog");
      TABLE_NAME = rset.getString("table_name").toUpperCase();
    }
    /**
     * <p>getDefaultUpdate.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getDefaultUpdate() {
      // The statement is qualified with the public schema whatever catalog the row came from; the
      // caller appends the SET list.
      return "UPDATE public."+ TABLE_NAME +" SET ";
    }
    /**
     * <p>getDefaultInsert.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getDefaultInsert() {
      // Column values are not listed; the caller appends the VALUES list.
      return "INSERT INTO public."+ TABLE_NAME +" VALUES";
    }
  }
  /**
   * <p>PostgreSQLColumn class.</p>
   *
   */
  public class PostgreSQLColumn
  extends
    absDatabaseColumn
  {
    /**
     * <p>loadFromRset.</p>
     *
     * @param rset a {@link java.sql.ResultSet} object.
     * @throws java.sql.SQLException if any.
     */
    @Override
    public void loadFromRset(ResultSet rset) throws SQLException{
      // Expects rows shaped like queryTableColumns' output, which selects CC.* and therefore has
      // every column read here.
      OWNER          = rset.getString("table_catalog");
      TABLE_NAME     = rset.getString("table_name");
      COLUMN_NAME    = rset.getString("column_name");
      DATA_TYPE      = rset.getString("data_type");
      // getInt returns 0 when the value is SQL NULL, so a column without a length, precision or
      // scale stores 0.
      DATA_LENGTH    = rset.getInt("character_maximum_length");
      DATA_PRECISION = rset.getInt("numeric_precision");
      DATA_SCALE     = rset.getInt("numeric_scale");
      NULLABLE       = rset.getString("is_nullable");
      COLUMN_ID      = rset.getInt("ordinal_position");
      DATA_DEFAULT   = rset.getString("column_default");
      if(StringUtil.isValid(TABLE_NAME)) {
        TABLE_NAME = TABLE_NAME.toUpperCase();
      }
      if(StringUtil.isValid(TABLE_NAME)) {
        COLUMN_NAME = COLUMN_NAME.toUpperCase();
      }
      if(StringUtil.isValid(DATA_DEFAULT)) {
        DATA_DEFAULT = DATA_DEFAULT.toUpperCase();
      }
      // Maps PostgreSQL types back to neutral names: date to DATE, text to CLOB, integer and
      // bigint to NUMBER. data_type must be non-null.
      if(DATA_TYPE.equalsIgnoreCase("date")) {
        DATA_TYPE = "DATE";
      } else
      if(DATA_TYPE.equalsIgnoreCase("text")) {
        DATA_TYPE = "CLOB";
      } else
      if(DATA_TYPE.equalsIgnoreCase("integer")) {
        DATA_TYPE = "NUMBER";
      } else
      if(DATA_TYPE.equalsIgnoreCase("bigint")) {
        DATA_TYPE = "NUMBER";
      } else {
        // Every other type, numeric and timestamp types included, is recorded as VARCHAR.
        DATA_TYPE = "VARCHAR";
      }
      // is_nullable NO becomes N; any other value, YES included, becomes Y.
      NULLABLE = NULLABLE.equalsIgnoreCase("NO")?"N":"Y";
    }
  }
  /**
   * <p>Builds the "CREATE TABLE" statement from the PostgreSQL catalog.</p>
   *
   * @param connection a {@link com.fenvenex.utilities.DataConnection} object.
   * @param catalog a {@link java.lang.String} object.
   * @param table a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   * @throws java.sql.SQLException if any.
   */
  @Override
  public String getTableCreate(DataConnection connection, String catalog, String table) throws SQLException {
    // Columns are chosen by table name alone through the bound parameter, so the catalog argument
    // does not filter the rows.
    String result = "";
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try {
      // One row per column in ordinal order; the header and the closing parenthesis are added
      // around them. Each column name is padded to 40 characters, with a leading comma on every
      // column but the first.
      String sql =
        "SELECT CASE WHEN row_number() OVER (ORDER BY ordinal_position)=1\n"+
        "            THEN rpad('    '||upper(column_name),greatest(40,length(column_name)+4),' ')\n"+
        "            ELSE rpad('  , '||upper(column_name),greatest(40,length(column_name)+4),' ') END||\n"+
        "       CASE data_type\n"+
        "            WHEN 'character varying'        THEN '<<VARCHAR>>'||coalesce('('||character_maximum_length||')','')\n"+
        "            WHEN 'numeric'                  THEN '<<NUMBER>>'\n"+
        "            WHEN 'date'                     THEN '<<DATE>>'\n"+
        "            WHEN 'timestamp with time zone' THEN '<<TIMESTAMP>>'\n"+
        "            WHEN 'text'                     THEN '<<CLOB>>'\n"+
        "            WHEN 'bytea'                    THEN '<<BLOB>>'\n"+
        "            ELSE data_type\n"+
        "       END||\n"+
        "       CASE WHEN is_nullable='NO' THEN ' NOT NULL' ELSE '' END\n"+
        "  FROM INFORMATION_SCHEMA.COLUMNS\n"+
        " WHERE upper(table_name)=upper(?)\n"+
        " ORDER BY ordinal_position";

      // The table name is bound as a parameter here rather than spliced into the SQL text, so no
      // escaping is needed.
      stmt = connection.prepareStatement(sql);
      stmt.setString(1, table);
      // For a first column id integer NOT NULL the row is ID padded with spaces to 40 characters,
      // followed by integer NOT NULL. A varchar(50) column gives <<VARCHAR>>(50), and a null
      // length leaves the parentheses out.
      rset = stmt.executeQuery();
      // The row texts are joined with no separator, so the result is a single line of text.
      result = "CREATE TABLE "+ table.toUpperCase() +" (";
      while(rset.next()) {
        result += rset.getString(1);
      }
      result += ")";
    } finally {
      // Closing in finally releases the result set and statement even when the query throws; the
      // result set is closed before its statement.
      connection.easyClose(rset);
      connection.easyClose(stmt);
    }
    return result;
  }
  /**
   * <p>getTableInsert.</p>
   *
   * @param connection a {@link com.fenvenex.utilities.DataConnection} object.
   * @param catalog a {@link java.lang.String} object.
   * @param table a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   * @throws java.sql.SQLException if any.
   */
  @Override
  public String getTableInsert(DataConnection connection, String catalog, String table) throws SQLException {
    String result = "";
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try {
      // The first column gets '  ?' and later ones ', ?', while STFW_CREATE_DATE and
      // STFW_UPDATE_DATE always get ', <<SYSDATE>>'. Each row then adds four spaces, // and the
      // uppercased column name.
      String sql =
        "SELECT CASE upper(column_name)\n"+
        "            WHEN 'STFW_CREATE_DATE' THEN ', <<SYSDATE>>'\n"+
        "            WHEN 'STFW_UPDATE_DATE' THEN ', <<SYSDATE>>'\n"+
        "            ELSE CASE WHEN row_number() OVER (ORDER BY ordinal_position)=1 THEN '  ?' ELSE ', ?' END\n"+
        "       END||'    // '||upper(column_name)\n"+
        "  FROM INFORMATION_SCHEMA.COLUMNS\n"+
        " WHERE upper(table_name)=upper(?)\n"+
        " ORDER BY ordinal_position";

       // Like getTableCreate, only the table name is bound and the catalog argument is not used.
       stmt = connection.prepareStatement(sql);
       stmt.setString(1, table);
       rset = stmt.executeQuery();
       // The rows are joined with no separator inside VALUES (...), so a table id, name gives ?
       // // ID, ?    // NAME with the first entry led by two spaces.
       result = "INSERT INTO "+ table.toUpperCase() +" VALUES (";
       while(rset.next()) {
         result += rset.getString(1);
       }
       result += ")";
    } finally {
      // Closed in finally so both resources are released on error, result set before statement.
      connection.easyClose(rset);
      connection.easyClose(stmt);
    }
  	return result;
  }
}
