/*
 * Builds Oracle-dialect SQL text for looking up tables, columns and keys in the ALL_* dictionary
 * views and in the STFW_TABLES/STFW_TABLE_COLS registry, and binds prepared-statement parameters.
 * Most methods concatenate caller values into SQL, passing quoted values through escapeLiteral and
 * owner filters through safeSchema, so a blank schema falls back to the session USER.
 * getTableCreate and getTableInsert run dictionary queries on a supplied DataConnection and
 * assemble DDL or INSERT text; the DDL contains type tags that getTypeString maps back to Oracle
 * types, and the INSERT contains a <<SYSDATE>> tag. checkReservedColName and checkValidTableName
 * turn names into identifiers made only of letters, digits, #, $ and _. The inner OracleTable and
 * OracleColumn classes, made by newTable and newColumn, fill their inherited fields from one
 * dictionary result-set row.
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
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

/**
Custom class to use against basic table selection and INSERT and UPDATE clauses.
*/
public class Oracle extends absDatabase
{
    /**
     * Passes the shared server object space to absDatabase; getValidateTable and
     * queryMissingTableColumns later read "server.id" from it through globalContext.
     */
    public Oracle(ServerObjectSpace global)
    {   super(global);
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
     * becomes O''Brien; null is returned as null.
     */
    private static String escapeLiteral(String value)
    {   return value==null ? null : value.replace("'", "''");
    }

    /**
     * Returns the Oracle keyword for the current date-time, meant to be embedded unquoted in
     * generated SQL.
     */
    public @Override String getDefaultDate()
    { return "SYSDATE"; }

    /**
     * The sequence name is inserted unquoted and unescaped, e.g. ORDERS_SEQ gives SELECT
     * ORDERS_SEQ.nextval FROM DUAL.
     */
    public @Override String querySequence(String sequenceName)
    { return "SELECT "+sequenceName+".nextval FROM DUAL"; }

    /**
     * Produces an owner expression for a WHERE clause: the bare USER keyword, evaluated by Oracle
     * as the connected user, or a quoted, escaped literal such as 'hr' for hr; the case is kept as
     * given.
     */
    public @Override String safeSchema(String schema)
    {
        String retstr = ""
            ;
        // Whatever StringUtil.isValid rejects, including null, takes the USER branch.
        if (!StringUtil.isValid(schema))
             retstr = "USER";
        else retstr = "'"+escapeLiteral(schema)+"'";
        return retstr;
    }

    public @Override String getUpdateTableOwner()
    {
        // Because safeSchema(null) yields USER, every registry row whose table_source is '-1' or
        // NULL gets the connected user as its owner.
        return ""
            + "UPDATE STFW_TABLES\n"
            + "   SET owner = "+safeSchema(null)+"\n"
            + " WHERE table_source = '-1' OR table_source IS NULL"
            ;
    }

    /**
     * Formats today's date as day, abbreviated month and four-digit year, e.g. the fifth of March
     * renders as 05-MAR- followed by the year; the month text follows the JVM default locale.
     */
    public @Override String getRightNow()
    {   Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        // Upper-casing makes the month abbreviation match the usual Oracle display form.
        String dateout = sdf.format(today.getTime()).toUpperCase();
        return dateout;
    }

    /**
     * Binds one parameter: date columns get a java.sql.Date, every other type gets the raw string.
     * dataType must not be null, since equalsIgnoreCase is called on it.
     */
    public @Override void setPreparedParam( PreparedStatement stmt
                                           , int    parNum
                                           , String dataType
                                           , String data
                                           )
                                     throws SQLException
    {
        if (dataType.equalsIgnoreCase("date"))
        {
            // A missing or invalid date value binds today's date instead of NULL.
            if (StringUtil.isValid(data))
            {
                // If DateUtils.makeDate cannot parse the text, a NULL string is bound rather than
                // an exception being thrown.
                Date today = DateUtils.makeDate(data);
                if (today==null)
                     stmt.setString(parNum,null);
                else stmt.setDate(parNum, new java.sql.Date(today.getTime()));
            }
            else stmt.setDate(parNum, java.sql.Date.valueOf(LocalDate.now()));
        }
        else stmt.setString(parNum,data);
    }

    /**
     * Maps the portable tags written by getTableCreate back to Oracle types, ignoring case;
     * VARCHAR, VARCHAR2 and CHARACTER all become VARCHAR2, NUMBER and DECIMAL become NUMBER. Any
     * other value, including null, is returned unchanged.
     */
    public @Override String getTypeString(String tagValue)
    {   String typeString = tagValue
            ;
        if("<<VARCHAR>>".equalsIgnoreCase(tagValue))   typeString = "VARCHAR2";
        else
        if("<<VARCHAR2>>".equalsIgnoreCase(tagValue))  typeString = "VARCHAR2";
        else
        if("<<NUMBER>>".equalsIgnoreCase(tagValue))    typeString = "NUMBER";
        else
        if("<<DATE>>".equalsIgnoreCase(tagValue))      typeString = "DATE";
        else
        if("<<TIMESTAMP>>".equalsIgnoreCase(tagValue)) typeString = "TIMESTAMP";
        else
        if("<<CLOB>>".equalsIgnoreCase(tagValue))      typeString = "CLOB";
        else
        if("<<BLOB>>".equalsIgnoreCase(tagValue))      typeString = "BLOB";
        else
        if("<<CHARACTER>>".equalsIgnoreCase(tagValue)) typeString = "VARCHAR2";
        else
        if("<<DECIMAL>>".equalsIgnoreCase(tagValue))   typeString = "NUMBER";
        return typeString;
    }

    /**
     * Counts matching dictionary tables. Both owner and table name are upper-cased on the Oracle
     * side, so a schema of hr and a table of emp match HR.EMP; a blank schema resolves to USER
     * through safeSchema.
     */
    public @Override String queryTableCount(String schema, String tableName)
    {   String retquery = ""
            + "SELECT count(*) FROM ALL_TABLES WHERE OWNER=UPPER(NVL("+safeSchema(schema)+",USER)) AND UPPER(TABLE_NAME) = UPPER('"+escapeLiteral(tableName)+"')"
            ;
        return retquery;
    }

    /**
     * Same filter as queryTableCount but returns the whole ALL_TABLES row; the NVL fallback here
     * is OWNER rather than USER.
     */
    public @Override String queryTable(String schema, String tableName)
    {   String retquery = ""
            + "SELECT * FROM ALL_TABLES WHERE OWNER=UPPER(NVL("+safeSchema(schema)+",OWNER)) AND UPPER(TABLE_NAME) = UPPER('"+escapeLiteral(tableName)+"')"
            ;
        return retquery;
    }

    /**
    Check if $tableName exists for a given $source
    */
    public @Override String getValidateTable(String tableName, String source)
    {   return "SELECT * "
             + "FROM STFW_TABLES "
             + " WHERE STFW_SERVER_UUID='"+globalContext.getString("server.id")+"' "
             + "   AND TABLE_NAME=upper('"+escapeLiteral(tableName)+"')"
             + "   AND (TABLE_SOURCE='"+escapeLiteral(source)+"' OR TABLE_SOURCE='-1' OR TABLE_SOURCE IS NULL)"
             ;
    }

    /**
    Query Table Primary Key
    */
    public @Override String queryTablePK(String schema, String tableName)
    {   return "SELECT ACC.COLUMN_NAME\n"
             + "  FROM ALL_CONSTRAINTS AC\n"
             + "     , ALL_CONS_COLUMNS ACC\n"
             + " WHERE AC.TABLE_NAME = UPPER('"+escapeLiteral(tableName)+"')\n"
             + "   AND AC.OWNER = "+safeSchema(schema)+"\n"
             + "   AND AC.CONSTRAINT_TYPE='P'\n"
             + "   AND AC.STATUS = 'ENABLED'\n"
             + "   AND ACC.TABLE_NAME = AC.TABLE_NAME\n"
             + "   AND ACC.OWNER = AC.OWNER\n"
             + "   AND ACC.CONSTRAINT_NAME = AC.CONSTRAINT_NAME"
             ;
    }

    /**
     * Lists visible columns with their types in column order; the table name is upper-cased but
     * not schema-qualified.
     */
    public @Override String queryTableColumnNames(String schema, String tableName)
    {   return ""
             + "SELECT COLUMN_NAME, DATA_TYPE FROM ALL_TAB_COLS WHERE TABLE_NAME=UPPER('"+escapeLiteral(tableName)+"') AND HIDDEN_COLUMN='NO' "+" ORDER BY COLUMN_ID"
            ;
    }

    /**
     * Returns full ALL_TAB_COLS rows, the shape OracleColumn.loadFromRset reads, with hidden
     * columns removed and ordered by COLUMN_ID.
     */
    public @Override String queryTableColumns(String schema, String tableName)
    {   return ""
             + "SELECT * FROM ALL_TAB_COLS WHERE UPPER(TABLE_NAME) = UPPER('"+escapeLiteral(tableName)+"') AND HIDDEN_COLUMN='NO' ORDER BY COLUMN_ID"
            ;
    }

    /**
    Query used to return basic information of each table column
    This is used in applications where a manner of displaying column is needed.
    If a column comment is available, display that instead.
    */
    public @Override String queryDescriptiveColumns(String schema, String table)
    {
        // Repeats the safeSchema rule inline: blank means the USER keyword, otherwise a quoted,
        // escaped literal.
        if (!StringUtil.isValid(schema))
             schema = "USER";
        else schema = "'"+escapeLiteral(schema)+"'";

        // The correlated subquery takes the column comment owned by USER, and NVL falls back to
        // the column name when no comment exists. ORDER BY 3 sorts on COLUMN_ID, the third
        // selected expression.
        return ""
             + "SELECT nvl((select comments from all_col_comments where table_name=ATC.TABLE_NAME and OWNER=USER and column_name=ATC.COLUMN_NAME), ATC.COLUMN_NAME) DESCRIPTION\n"
             + "     , COLUMN_NAME\n"
             + "     , COLUMN_ID\n"
             + "     , DATA_TYPE\n"
             + "  FROM ALL_TAB_COLS ATC\n"
             + " WHERE OWNER="+schema+"\n"
             + "   AND TABLE_NAME=upper('"+escapeLiteral(table)+"')\n"
             + " ORDER BY 3"
             ;
    }

    /**
     * Finds visible dictionary columns of the table that are not yet registered in STFW_TABLE_COLS
     * for this server id. tableName must not be null because toUpperCase is called on it.
     */
    public @Override String queryMissingTableColumns(String schema, String tableName)
    {   return ""
             + "SELECT * "
             + "  FROM ALL_TAB_COLS "
             + " WHERE HIDDEN_COLUMN='NO'"
             + "   AND TABLE_NAME='"+escapeLiteral(tableName.toUpperCase())+"'"
             + "   AND OWNER="+safeSchema(schema)+""
             + "   AND COLUMN_NAME NOT IN (SELECT COLUMN_NAME FROM STFW_TABLE_COLS WHERE TABLE_NAME='"+escapeLiteral(tableName.toUpperCase())+"'"+"  AND STFW_SERVER_UUID='"+globalContext.getString("server.id")+"')"
            ;
    }

    /**
     * Returns each column name twice, as ID and VALUE, with its data type, the shape a dropdown
     * list of columns consumes.
     */
    public @Override String queryTableColumnDropdown(String tableSource, String tableName)
    {   return ""
            + "SELECT COLUMN_NAME ID, COLUMN_NAME VALUE, DATA_TYPE DATA_TYPE FROM ALL_TAB_COLS A WHERE upper(TABLE_NAME)=upper('"+escapeLiteral(tableName)+"') "+" ORDER BY COLUMN_ID"
            ;
    }

    /**
     * Returns an inner instance bound to this Oracle object; its fields stay unset until
     * loadFromRset is called.
     */
    public @Override absDatabaseColumn newColumn()
    {   return new OracleColumn();
    }

    /**
     * Returns an inner OracleTable bound to this object; getDefaultUpdate and getDefaultInsert
     * need its OWNER and TABLE_NAME set first.
     */
    public @Override absDatabaseTable newTable()
    {   return new OracleTable();
    }

    /**
     * Keeps only the characters #, $, _, A-Z, a-z and 0-9, after prefixing X when the name does
     * not start with an ASCII letter, e.g. "9 lives!" becomes "X9 lives!" and then "X9lives".
     * Input rejected by StringUtil.isValid is returned unchanged.
     */
    public @Override String checkValidTableName(String tableName)
    { String retval = tableName
          ;
      if (StringUtil.isValid(tableName))
      {   boolean isAlpha = false
              ;
          // Only ASCII letters count here; an accented first letter still gets the X prefix.
          if (tableName.charAt(0)>='A' && tableName.charAt(0)<='Z')
             isAlpha = true;
          else
          if (tableName.charAt(0)>='a' && tableName.charAt(0)<='z')
             isAlpha = true;
          // Reassigning tableName here means the prefix goes through the filter below with the
          // rest of the name.
          if (!isAlpha)
             tableName = "X"+tableName;
          // The output buffer can be sized by character count because only ASCII bytes are kept,
          // and each ASCII character encodes as exactly one byte, so pos never passes the length.
          byte[]  bytes = new byte[tableName.length()]
                , newByte;
          byte    theByte
                ;
          int     pos = 0
                ;
          // getBytes uses the platform default charset; bytes of non-ASCII characters fall outside
          // the accepted ranges and are dropped.
          newByte = tableName.getBytes();
          for (byte b : newByte)
          {   theByte = b;
              // The numbers are ASCII codes, as the trailing comments mark: 35 #, 36 $, 95 _,
              // 65-90 A-Z, 97-122 a-z, 48-57 digits; any other byte is skipped without advancing
              // pos.
              if (theByte==35)
                 bytes[pos++] = theByte; else // #
              if (theByte==36)
                 bytes[pos++] = theByte; else // $
              if (theByte==95)
                 bytes[pos++] = theByte; else // _
              if (theByte>=65 && theByte<=90)
                 bytes[pos++] = theByte; else // upper case alpha
              if (theByte>=97 && theByte<=122)
                 bytes[pos++] = theByte; else // lower case alpha
              if (theByte>=48 && theByte<=57)
                 bytes[pos++] = theByte;      // digit
          }
          // substring(0,pos) removes the unused zero bytes left at the end of the buffer when
          // characters were filtered out.
          retval = new String(bytes,StandardCharsets.UTF_8)
                       .substring(0,pos)
                       ;
      }
      return retval;
   }

    /**
     * Prefixes X to a name that matches, ignoring case, an entry in the list of SQL reserved
     * words, e.g. date becomes Xdate. Every result, prefixed or not, is then cleaned by
     * checkValidTableName, so "my col" becomes "mycol".
     */
    public @Override String checkReservedColName(String theString)
    { String newString = theString
           ;
      // Matching needs the whole name; a name only containing a keyword, such as DATES, is left
      // alone.
      if ("ACCESS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ADD".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ALL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ALTER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("AND".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ANY".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ARRAYLEN".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("AS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ASC".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("AUDIT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("BETWEEN".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("BY".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CHAR".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CHECK".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CLUSTER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("COLUMN".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("COMMENT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("COMPRESS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CONNECT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CREATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("CURRENT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DECIMAL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DEFAULT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DELETE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DESC".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DISTINCT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("DROP".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ELSE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("EXCLUSIVE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("EXISTS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("FILE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("FLOAT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("FOR".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("FROM".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("GRANT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("GROUP".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("HAVING".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("IDENTIFIED".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("IMMEDIATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("IN".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INCREMENT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INDEX".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INITIAL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INSERT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INTEGER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INTERSECT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("INTO".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("IS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("LEVEL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("LIKE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("LOCK".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("LONG".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("MAXEXTENTS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("MINUS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("MODE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("MODIFY".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NOAUDIT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NOCOMPRESS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NOT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NOTFOUND".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NOWAIT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NULL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("NUMBER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("OF".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("OFFLINE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ON".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ONLINE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("OPTION".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("OR".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ORDER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("PCTFREE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("PRIOR".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("PRIVILEGES".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("PUBLIC".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("RAW".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("RENAME".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("RESOURCE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("REVOKE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ROW".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ROWID".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ROWLABEL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ROWNUM".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("ROWS".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("START".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SELECT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SESSION".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SET".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SHARE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SIZE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SMALLINT".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SQLBUF".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SUCCESSFUL".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SYNONYM".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("SYSDATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("TABLE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("THEN".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("TO".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("TRIGGER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("UID".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("UNION".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("UNIQUE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("UPDATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("USER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("VALIDATE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("VALUES".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("VARCHAR".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("VARCHAR2".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("VIEW".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("WHENEVER".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("WHERE".equalsIgnoreCase(theString))
          newString = "X"+theString;
      else if ("WITH".equalsIgnoreCase(theString))
          newString = "X"+theString;
      // The final cleanup also handles non-keywords, e.g. 1st becomes X1st.
      return checkValidTableName(newString);
   }

    /**
     * Inner class holding one table's owner and name, from which it builds the start of UPDATE and
     * INSERT statements.
     */
    public class OracleTable extends absDatabaseTable
    {
        /**
         * Same SYSDATE keyword as the outer getDefaultDate.
         */
        public @Override String getDefaultDate()
        {    return "SYSDATE";
        }

        /**
         * Reads only OWNER and TABLE_NAME, so any query with those two columns, such as
         * queryTable, can feed it.
         */
        public void loadFromRset(ResultSet rslt)
            throws SQLException
        {   OWNER         = rslt.getString("OWNER");
            TABLE_NAME    = rslt.getString("TABLE_NAME");
        }

        /**
         * Returns an owner-qualified prefix ending in "SET " for the caller to append column
         * assignments; before OWNER and TABLE_NAME are set it yields null.null.
         */
        public String getDefaultUpdate()
        {   return "UPDATE "+OWNER+"."+TABLE_NAME+" SET ";
        }

        /**
         * Returns an owner-qualified prefix ending in VALUES, without parentheses, which the
         * caller must add.
         */
        public String getDefaultInsert()
        {   return "INSERT INTO "+OWNER+"."+TABLE_NAME+" VALUES";
        }
    }

    /**
     * Inner class holding one column's dictionary attributes, read from a row with ALL_TAB_COLS
     * column names, such as those returned by queryTableColumns or queryMissingTableColumns.
     */
    public class OracleColumn extends absDatabaseColumn
    {
        public void loadFromRset(ResultSet rslt)
            throws SQLException
        {   OWNER          = rslt.getString("OWNER");
            TABLE_NAME     = rslt.getString("TABLE_NAME");
            COLUMN_NAME    = rslt.getString("COLUMN_NAME");
            DATA_TYPE      = rslt.getString("DATA_TYPE");
            // getInt returns 0 for SQL NULL, so a column without length, precision or scale stores
            // 0 in these int fields.
            DATA_LENGTH    = rslt.getInt("DATA_LENGTH");
            DATA_PRECISION = rslt.getInt("DATA_PRECISION");
            DATA_SCALE     = rslt.getInt("DATA_SCALE");
            NULLABLE       = rslt.getString("NULLABLE");
            COLUMN_ID      = rslt.getInt("COLUMN_ID");
            DATA_DEFAULT   = rslt.getString("DATA_DEFAULT");
        }
    }

    /**
    Return a table's create statement in string format
    */
    public @Override String getTableCreate( DataConnection conn
                                          , String         schemaName
                                          , String         tableName
                                          )
                                   throws SQLException
    {
        // Rows from the query are appended here in the order the result set returns them, with no
        // separators between them.
        String returnString = "";
        Statement statement = null
                ;
        ResultSet  rset = null
                ;
        try
        {
            // The statement and result set are closed in the finally block even when the query
            // fails; the SQLException still reaches the caller.
            statement  = conn.createStatement();
            /*
            Create table
            */
            rset = statement.executeQuery("SELECT 0, 'CREATE TABLE '||'"+escapeLiteral(tableName.toUpperCase())+"'||' (' FROM DUAL\n"
                       + "  UNION ALL SELECT * FROM (\n"
                       + "        SELECT 1, CASE WHEN COLUMN_ID=1 THEN rpad('    '||COLUMN_NAME,40,' ') ELSE rpad('  , '||COLUMN_NAME,40,' ') END||\n"
                       + "               decode ( data_type\n"
                       + "                      , 'VARCHAR2'  , '<<VARCHAR>>('||DATA_LENGTH||')'\n"
                       + "                      , 'NUMBER'    , '<<NUMBER>>'\n"
                       + "                      , 'DATE'      , '<<DATE>>'\n"
                       + "                      , 'TIMESTAMP' , '<<TIMESTAMP>>'\n"
                       + "                      , 'CLOB'      , '<<CLOB>>'\n"
                       + "                      , 'BLOB'      , '<<BLOB>>'\n"
                       + "                      , data_type\n"
                       + "                      )\n"
                       + "               ||decode( nullable\n"
                       + "                       , 'N', ' NOT NULL'\n"
                       + "                       , '')\n"
                       + "          FROM ALL_TAB_COLS A\n"
                       + "         WHERE TABLE_NAME='"+escapeLiteral(tableName.toUpperCase())+"'\n"
                       + "           AND HIDDEN_COLUMN != 'YES'\n"
                       + "        ORDER BY COLUMN_ID ) "+"  UNION ALL SELECT 3, ')' FROM DUAL"
                       );
            // Only the second column, the text, is used; the first column only labels the header
            // (0), column lines (1) and closing parenthesis (3). For EMP with ID NUMBER NOT NULL
            // and NAME VARCHAR2(50) the text is "CREATE TABLE EMP (", ID padded to 40 characters
            // plus "<<NUMBER>> NOT NULL", "  , NAME" padded plus "<<VARCHAR>>(50)", then ")".
            while(rset.next())
                returnString += rset.getString(2);
        }
        finally
        {
            // The result set is closed before the statement that produced it.
            conn.easyClose(rset);
            conn.easyClose(statement);
        }

        return returnString;
    }

    /**
    Return a table's INSERT statement in string format
    */
    public @Override String getTableInsert( DataConnection conn
                                          , String         schemaName
                                          , String         tableName
                                          )
                                   throws SQLException
    {
        // Builds a positional INSERT whose VALUES list has one entry per visible column of the
        // owner's table, in column order.
        String returnString = ""
             ;
        Statement statement = null
                ;
        ResultSet  rset = null
                ;
        try
        {
            // Unlike getTableCreate, this query also filters by owner through safeSchema, so a
            // blank schemaName means the connected user's table.
            statement  = conn.createStatement();
            // One bind marker per column, SYSDATE tag for the create/update date columns

                rset = statement.executeQuery("SELECT decode( COLUMN_ID\n"
                      + "             ,1, decode(COLUMN_NAME,'STFW_CREATE_DATE','  <<SYSDATE>>',decode(COLUMN_NAME,'STFW_UPDATE_DATE','  <<SYSDATE>>','  ?'))\n"
                      + "             , decode(COLUMN_NAME,'STFW_CREATE_DATE',', <<SYSDATE>>',decode(COLUMN_NAME,'STFW_UPDATE_DATE',', <<SYSDATE>>',', ?')))\n"
                      + "  FROM ALL_TAB_COLS A\n"
                      + " WHERE TABLE_NAME='"+escapeLiteral(tableName.toUpperCase())+"'\n"
                      + "   AND OWNER="+safeSchema(schemaName)+"\n"
                      + "   AND HIDDEN_COLUMN != 'YES' ORDER BY COLUMN_ID");

            // The generated statement names the table without an owner, upper-cased to match the
            // dictionary lookup.
            returnString = "INSERT INTO "+tableName.toUpperCase()+" VALUES (";

            // Each row already carries its separator, so appending the rows in order yields a
            // correct list; columns ID, NAME and STFW_CREATE_DATE give "INSERT INTO EMP VALUES (
            // ?, ?, <<SYSDATE>>)".
            while(rset.next())
                returnString += rset.getString(1);

            // A table with no visible columns still returns "INSERT INTO name VALUES ()".
            returnString += ")";
        }
        finally
        {
            // Resources are closed in the same order as in getTableCreate, result set first.
            conn.easyClose(rset);
            conn.easyClose(statement);
        }

        return returnString;
    }
}
