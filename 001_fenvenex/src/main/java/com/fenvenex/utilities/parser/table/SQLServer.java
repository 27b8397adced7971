/*
 * Supplies the SQL Server dialect for the table-parsing layer: it builds SQL text for sequence,
 * catalog and column lookups, turns placeholder type tokens into column types, binds string values
 * to prepared-statement parameters by column type, and rewrites identifiers into letter-led names.
 * Most methods only return SQL strings, with every caller-supplied name passed through sqlLiteral
 * before it is placed inside quotes. The shared globalContext from the base class provides the
 * live connection under "data.connection" and this server's identifier under "server.id". Column
 * and table objects come from newColumn and newTable and must be filled by loadFromRset before
 * their other methods read the loaded fields.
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
 * Dialect implementation registered against the base class; it holds no fields of its own and
 * reads everything through globalContext.
 */
public class SQLServer extends absDatabase {

    /**
     * The context is passed straight up, so later lookups of "data.connection" and "server.id"
     * resolve against the same object the caller built.
     */
    public SQLServer(ServerObjectSpace glob) {
        super(glob);
    }

    /**
     * Returns a server-side expression rather than a computed value, so the timestamp is taken by
     * the database when the statement runs.
     */
    @Override
    public String getDefaultDate() {
        return "SYSDATETIME()";
    }

    /**
     * The sequence name is concatenated unescaped, so callers must pass a plain sequence
     * identifier; for example "ORDER_SEQ" yields "SELECT NEXT VALUE FOR ORDER_SEQ".
     */
    @Override
    public String querySequence(String seq) {
        return "SELECT NEXT VALUE FOR "+seq;
    }

    /**
     * Doubles each single quote so the value can sit between quotes in a SQL literal; "O'Brien"
     * becomes "O''Brien". A null input returns null, and Java string concatenation then writes the
     * four letters null into the query text.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Produces a quoted string literal, not a bare identifier: a valid schema "sales" yields
     * "'sales'", while a missing schema falls back to the connection's current catalog.
     */
    @Override
    public String safeSchema(String schema) {
        // The connection is fetched from the shared context on every call and cast without a
        // check, so the context must hold a DataConnection under this key.
        DataConnection dc = (DataConnection) globalContext.get("data.connection");
        String retValue="";
        if(!StringUtil.isValid(schema)) {
            try {
                retValue = "'"+sqlLiteral(dc.getCatalog())+"'";
            }
            catch (SQLException ex) {
                retValue = "'"+sqlLiteral(schema)+"'";
            }
        }
        else {
            retValue = "'"+sqlLiteral(schema)+"'";
        }
        return retValue;
    }

    /**
     * Passing null forces safeSchema to use the connection's catalog, so ownerless rows (source
     * '-1' or empty) are stamped with the current database name.
     */
    @Override
    public String getUpdateTableOwner() {
        return "UPDATE STFW_TABLES\n" +
               "   SET owner = "+safeSchema(null)+"\n"+
               " WHERE table_source = '-1' OR table_source = ''";
    }

    /**
     * Matches the whole input case-insensitively against the placeholder tokens emitted by
     * getTableCreate; a token with trailing text such as "<<VARCHAR>>(20)" falls to the last
     * branch and comes back unchanged, as does any unknown type.
     */
    @Override
    public String getTypeString(String string) {
        if("<<VARCHAR>>".equalsIgnoreCase(string)) return "VARCHAR";
        else if("<<VARCHAR2>>".equalsIgnoreCase(string)) return "VARCHAR";
        else if("<<NUMBER>>".equalsIgnoreCase(string)) return "BIGINT";
        else if("<<DATE>>".equalsIgnoreCase(string)) return "DATE";
        else if("<<TIMESTAMP>>".equalsIgnoreCase(string)) return "DATETIME\n";
        else if("<<CLOB>>".equalsIgnoreCase(string)) return "VARCHAR(max)";
        else if("<<BLOB>>".equalsIgnoreCase(string)) return "VARBINARY(MAX)";
        else if("<<CHARACTER>>".equalsIgnoreCase(string)) return "VARCHAR";
        else if("<<DECIMAL>>".equalsIgnoreCase(string)) return "NUMERIC";
        else return string;
    }

    /**
     * Formats today's date as yyyy-MM-dd using the JVM's default time zone, so a call just after
     * local midnight returns the new local day.
     */
    @Override
    public String getRightNow() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
        String retValue = ft.format(calendar.getTime());
        return retValue.toUpperCase();
    }

    /**
     * Binds one string value to parameter index according to column_type, compared
     * case-insensitively; column_type must not be null because it is dereferenced first.
     */
    @Override
    public void setPreparedParam( PreparedStatement ps
                                , int index
                                , String column_type
                                , String value ) throws SQLException {
               // An empty or invalid value binds 0 instead of SQL NULL; a non-numeric value such
               // as "12a" throws NumberFormatException from Integer.parseInt.
               if(column_type.equalsIgnoreCase("integer") ) {
            ps.setInt(index, StringUtil.isValid(value)?Integer.parseInt(value):0);
               }
        else if(column_type.equalsIgnoreCase("bigint") 
              ||column_type.equalsIgnoreCase("NUMBER") ) {
            ps.setLong(index, StringUtil.isValid(value)?Long.parseLong(value):0);
        }
        else if(column_type.equalsIgnoreCase("date")) {
            if(StringUtil.isValid(value)) {
                // When DateUtils cannot produce a date it returns null here and today's date is
                // bound instead of failing.
                Date value_date = DateUtils.makeDate(value);
                if(value_date==null) {
                    ps.setDate(index, java.sql.Date.valueOf(LocalDate.now()));
                } else {
                    // The java.util.Date is converted through its epoch milliseconds, so any
                    // time-of-day part is passed to the driver inside the java.sql.Date.
                    ps.setDate(index, new java.sql.Date(value_date.getTime()));
                }
            }
            else {
                // A missing date value also becomes today rather than NULL.
                ps.setDate(index, java.sql.Date.valueOf( LocalDate.now() ));
            }
        }
        else {
            // Every other type, including VARCHAR and CLOB, is bound as text unchanged, so a null
            // value stays null.
            ps.setString(index, value);
        }
    }

    /**
     * When no schema is given, "1=1" keeps the WHERE clause valid so the table-name condition can
     * always start with AND; schema "" and table "orders" give "WHERE 1=1 AND UPPER(TABLE_NAME) =
     * UPPER('orders')".
     */
    @Override
    public String queryTableCount(String schema, String table) {
        // Normalizes a null schema to an empty string before the ternary tests it.
        if(!StringUtil.isValid(schema)) schema = "";
        return "SELECT count(*)"+
               "   FROM INFORMATION_SCHEMA.TABLES "+
               " WHERE "+(StringUtil.isValid(schema)?
                    "upper(TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
               "   AND UPPER(TABLE_NAME) = UPPER('"+sqlLiteral(table)+"')";
    }

    /**
     * Same filter as queryTableCount but returns the INFORMATION_SCHEMA.TABLES rows, which
     * SQLServerTable.loadFromRset reads through table_catalog and table_name.
     */
    @Override
    public String queryTable(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return  "SELECT *"+
                "   FROM INFORMATION_SCHEMA.TABLES "+
                " WHERE " +(StringUtil.isValid(schema)?
                        "upper(TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
                "   AND UPPER(TABLE_NAME) = UPPER('"+sqlLiteral(table)+"')";
    }

    /**
     * Finds this server's registration of a table in STFW_TABLES; a row with TABLE_SOURCE equal to
     * the given source, '-1' or empty all count as a match. The table name is upper-cased inside
     * SQL, so the stored name must be upper case.
     */
    @Override
    public String getValidateTable(String table, String source) {
        return  "SELECT * FROM STFW_TABLES "+
                " WHERE STFW_SERVER_UUID='"+globalContext.getString("server.id")+"'"+
                "    AND TABLE_NAME=upper('"+sqlLiteral(table)+"')"+
                "   AND (TABLE_SOURCE='"+sqlLiteral(source)+"' OR TABLE_SOURCE='-1' OR TABLE_SOURCE = '')";
    }

    /**
     * Lists the upper-cased primary-key column names of a table; the catalog condition is appended
     * only when a schema was supplied, otherwise the query ends after the table-name test.
     */
    @Override
    public String queryTablePK(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return  "SELECT upper(c.column_name)\n" +
                "  FROM information_schema.table_constraints tc \n" +
                "  JOIN information_schema.constraint_column_usage AS ccu USING (constraint_schema, constraint_name) \n" +
                "  JOIN information_schema.columns AS c ON c.table_schema = tc.constraint_schema AND tc.table_name = c.table_name AND ccu.column_name = c.column_name\n" +
                "WHERE constraint_type = 'PRIMARY KEY' \n" +
                "  AND UPPER(tc.table_name) = UPPER('"+sqlLiteral(table)+"')\n" +
                ((StringUtil.isValid(schema)?"  AND upper(ccu.TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":""));
    }

    /**
     * Returns the upper-cased column name and data type for each column, in ordinal order,
     * filtered by catalog when a schema is given.
     */
    @Override
    public String queryTableColumnNames(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return "SELECT upper(CC.column_name), CC.data_type\n" +
               "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n"+
               " WHERE "+(StringUtil.isValid(schema)?"upper(CC.TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
               "   AND upper(CC.TABLE_NAME)=upper('"+sqlLiteral(table)+"') ORDER BY ordinal_position";
    }

    /**
     * Returns whole INFORMATION_SCHEMA.COLUMNS rows plus a description column, ordered by ordinal
     * position; SQLServerColumn.loadFromRset reads these rows by their column names.
     */
    @Override
    public String queryTableColumns(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return "SELECT CC.*\n" +
               "     , DES.description\n"+
               "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n"+
               " WHERE "+(StringUtil.isValid(schema)?"upper(CC.TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
               "   AND upper(CC.TABLE_NAME)=upper('"+sqlLiteral(table)+"') ORDER BY ordinal_position";
    }

    /**
     * Builds a row per column with a DESCRIPTION value, the column name, its ordinal position as
     * COLUMN_ID and its data type, in ordinal order.
     */
    @Override
    public String queryDescriptiveColumns(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return "SELECT NVL(DES.description, substr(CC.column_default,2,POSITION('''' IN substr(CC.column_default,2))-1 ) ) DESCRIPTION\n"+
               "      , CC.column_name\n"+
               "      , ordinal_position COLUMN_ID\n"+
               "      , data_type\n"+
               "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = TTO.relid AND DES.objsubid=CC.ordinal_position)\n"+
               " WHERE "+(StringUtil.isValid(schema)?"upper(CC.TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
               "   AND upper(CC.TABLE_NAME)=upper('"+sqlLiteral(table)+"')\n"+
               " ORDER BY ordinal_position";
    }

    /**
     * Lists the table's columns that are not yet registered in STFW_TABLE_COLS for this server, so
     * only new columns come back.
     */
    @Override
    public String queryMissingTableColumns(String schema, String table) {
        if(!StringUtil.isValid(schema)) schema = "";
        return "SELECT CC.*\n" +
               "     , DES.*\n"+
               "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_STATIO_ALL_TABLES TTO ON (TTO.SCHEMANAME = CC.TABLE_SCHEMA AND TTO.RELNAME = CC.table_name)\n"+
               " LEFT OUTER JOIN PG_CATALOG.PG_DESCRIPTION DES ON (DES.objoid = tto.relid  AND DES.objsubid=CC.ordinal_position)\n"+
               " WHERE "+(StringUtil.isValid(schema)?"upper(CC.TABLE_CATALOG)=upper('"+sqlLiteral(schema)+"')":"1=1")+
               "   AND upper(CC.TABLE_NAME)=upper('"+sqlLiteral(table.toUpperCase())+"')\n"+
               "   AND upper(COLUMN_NAME) NOT IN (\n"+
               "         SELECT COLUMN_NAME \n"+
               "           FROM STFW_TABLE_COLS \n"+
               "          WHERE TABLE_NAME='"+sqlLiteral(table.toUpperCase())+"' \n"+
               "            AND STFW_SERVER_UUID='"+globalContext.getString("server.id")+"')\n"+
                "ORDER BY cc.ordinal_position";
    }

    /**
     * The first argument filters TABLE_CATALOG and the second the table name; DISTINCT with
     * upper-cased names yields one ID/VALUE pair per column for a dropdown, in ordinal order.
     */
    @Override
    public String queryTableColumnDropdown(String table, String table_id) {
        return "SELECT distinct upper(COLUMN_NAME) ID, upper(COLUMN_NAME) VALUE, DATA_TYPE DATA_TYPE, ordinal_position\n" +
                "  FROM INFORMATION_SCHEMA.COLUMNS       CC\n"+
                " WHERE "+(StringUtil.isValid(table)?"upper(CC.TABLE_CATALOG)=upper('"+sqlLiteral(table)+"')":"1=1")+
                "   AND upper(table_name) = upper('"+sqlLiteral(table_id)+"') ORDER BY cc.ordinal_position";
    }

    /**
     * The returned objects are inner instances, so each one is bound to this dialect object.
     */
    @Override
    public absDatabaseColumn newColumn() {
        return new SQLServerColumn();
    }
    @Override
    public absDatabaseTable newTable() {
        return new SQLServerTable();
    }

    /**
     * Rewrites a name into letters, digits, '_', '#' and '$', prefixing "X" when the first
     * character is not an ASCII letter; "9 lives!" becomes "X9 lives!" and then "X9lives". Inputs
     * that StringUtil rejects are returned untouched.
     */
    @Override
    public String checkValidTableName(String name) {
        if(StringUtil.isValid(name)) {
            // The first character must be alpha
            String tableName = null;
            if( (name.charAt(0)>='A' && name.charAt(0)<='Z' )
            ||  (name.charAt(0)>='a' && name.charAt(0)<='z' )) {
                tableName = name;
            }
            else {
                tableName = "X"+name;
            }
            // Sized by character count, which is large enough because only single-byte ASCII
            // values are ever copied in and loc counts how many.
            byte[] newTable = new byte[tableName.length()];
            int loc = 0;
            // Works on the bytes of the platform's default charset; any byte outside the accepted
            // ranges, including every byte of a multi-byte character, is dropped.
            for(byte a: tableName.getBytes()) {
                // # and $ are accepted
                if ( a == '#' ) {
                    newTable[loc++] = a;
                }
                else if ( a == '$') {
                    newTable[loc++] = a;
                }
                // _ is accepted
                else if ( a == '_' ) {
                    newTable[loc++] = a;
                }
                else if ( (a>='A') &&(a<='Z') ) {
                    newTable[loc++] = a;
                }
                else if ( (a>='a') &&(a<='z') ) {
                    newTable[loc++] = a;
                }
                else if ( (a>='0') &&(a<='9') ) {
                    newTable[loc++] = a;
                }
            }
            // Only the first loc bytes were filled, so the string is cut there to drop the unused
            // zero bytes at the end of the array.
            return new String(newTable, StandardCharsets.UTF_8).substring(0, loc);
        }
        return name;
    }
    /**
     * Prefixes "X" to names that match a listed keyword in any letter case while keeping the
     * caller's casing, so "select" becomes "Xselect"; every result, prefixed or not, then goes
     * through checkValidTableName.
     */
    @Override
    public String checkReservedColName(String name) {
        String retValue = name;
        if ("ACCESS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ADD".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ALL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ALTER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("AND".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ANY".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ARRAYLEN".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("AS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ASC".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("AUDIT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("BETWEEN".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("BY".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CHAR".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CHECK".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CLUSTER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("COLUMN".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("COMMENT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("COMPRESS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CONNECT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CREATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("CURRENT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DECIMAL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DEFAULT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DELETE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DESC".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DISTINCT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("DROP".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ELSE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("EXCLUSIVE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("EXISTS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("FILE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("FLOAT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("FOR".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("FROM".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("GRANT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("GROUP".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("HAVING".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("IDENTIFIED".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("IMMEDIATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("IN".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INCREMENT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INDEX".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INITIAL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INSERT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INTEGER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INTERSECT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("INTO".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("IS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("LEVEL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("LIKE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("LOCK".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("LONG".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("MAXEXTENTS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("MINUS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("MODE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("MODIFY".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NOAUDIT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NOCOMPRESS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NOT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NOTFOUND".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NOWAIT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NULL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("NUMBER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("OF".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("OFFLINE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ON".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ONLINE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("OPTION".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("OR".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ORDER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("PCTFREE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("PRIOR".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("PRIVILEGES".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("PUBLIC".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("RAW".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("RENAME".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("RESOURCE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("REVOKE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ROW".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ROWID".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ROWLABEL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ROWNUM".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("ROWS".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("START".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SELECT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SESSION".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SET".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SHARE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SIZE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SMALLINT".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SQLBUF".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SUCCESSFUL".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SYNONYM".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("SYSDATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("TABLE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("THEN".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("TO".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("TRIGGER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("UID".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("UNION".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("UNIQUE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("UPDATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("USER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("VALIDATE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("VALUES".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("VARCHAR".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("VARCHAR2".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("VIEW".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("WHENEVER".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("WHERE".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        else if ("WITH".equalsIgnoreCase(name)) {
            retValue = "X"+name;
        }
        // Running the result through the table-name rules also strips invalid characters, so
        // "order-id" comes back as "orderid".
        return checkValidTableName(retValue);
        }

    /**
     * Holds one column's metadata read from an INFORMATION_SCHEMA.COLUMNS row and reduces its type
     * and nullability to the small vocabulary used elsewhere in this class.
     */
    public class SQLServerColumn extends absDatabaseColumn {

        @Override
        public void loadFromRset(ResultSet rset) throws SQLException {
            OWNER = rset.getString("table_catalog");
            TABLE_NAME = rset.getString("table_name");
            COLUMN_NAME = rset.getString("column_name");
            DATA_TYPE = rset.getString("data_type");
            // JDBC getInt returns 0 for SQL NULL, so non-character columns get length 0 and
            // non-numeric columns precision and scale 0.
            DATA_LENGTH = rset.getInt("character_maximum_length");
            DATA_PRECISION = rset.getInt("numeric_precision");
            DATA_SCALE = rset.getInt("numeric_scale");
            NULLABLE = rset.getString("is_nullable");
            COLUMN_ID = rset.getInt("ordinal_position");
            DATA_DEFAULT = rset.getString("column_default");
            if(StringUtil.isValid(TABLE_NAME)) 
                TABLE_NAME = TABLE_NAME.toUpperCase();
            if(StringUtil.isValid(TABLE_NAME)) 
                COLUMN_NAME = COLUMN_NAME.toUpperCase();
            if(StringUtil.isValid(DATA_DEFAULT)) 
                DATA_DEFAULT = DATA_DEFAULT.toUpperCase();
                     // Only four source types are recognized; anything else, such as "datetime" or
                     // "numeric", is recorded as VARCHAR. DATA_TYPE must be non-null here because
                     // it is dereferenced directly.
                     if ( DATA_TYPE.equalsIgnoreCase("date") ) {
                DATA_TYPE = "DATE";
            } else if ( DATA_TYPE.equalsIgnoreCase("text") ) {
                DATA_TYPE = "CLOB";
            } else if ( DATA_TYPE.equalsIgnoreCase("integer") ) {
                DATA_TYPE = "NUMBER";
            } else if ( DATA_TYPE.equalsIgnoreCase("bigint") ) {
                DATA_TYPE = "NUMBER";
            } else {
                DATA_TYPE = "VARCHAR";
            }
            // Only "NO" (any case) marks a column as not nullable; every other value, including
            // "YES", becomes "Y". A null is_nullable would throw here.
            if ( NULLABLE.equalsIgnoreCase("NO") ) {
                NULLABLE = "N";
            } else {
                NULLABLE = "Y";
            }
        }
        
    }
    /**
     * Holds a table's catalog and upper-cased name and builds the start of UPDATE and INSERT
     * statements from that name.
     */
    public class SQLServerTable extends absDatabaseTable {

        /**
         * Same server-side timestamp expression as the outer dialect's getDefaultDate.
         */
        @Override
        public String getDefaultDate() {
            return "SYSDATETIME()"; 
        }

        @Override
        public void loadFromRset(ResultSet rset) throws SQLException {
            OWNER = rset.getString("table_catalog");
            // The upper-casing throws if table_name is null, so the row must come from a table
            // listing such as queryTable's.
            TABLE_NAME = rset.getString("table_name").toUpperCase();
        }

        /**
         * Uses TABLE_NAME unquoted, so loadFromRset must run first; otherwise the text reads
         * "UPDATE null SET ". Callers append the column assignments.
         */
        @Override
        public String getDefaultUpdate() {
            return "UPDATE "+TABLE_NAME+" SET ";
        }

        /**
         * Same precondition as getDefaultUpdate; callers append the parenthesized value list after
         * "VALUES".
         */
        @Override
        public String getDefaultInsert() {
            return "INSERT INTO "+TABLE_NAME+" VALUES";
        }
        
    }

    /**
     * Runs a generator query and concatenates its second column row by row into one statement
     * text; column types come out as placeholder tokens such as <<NUMBER>> that getTypeString can
     * translate.
     */
    @Override
    public String getTableCreate(DataConnection db, String owner, String table) 
           throws SQLException {
        String create = "";
        Statement sc= null;
        ResultSet rs = null;
        try
        {
            // The numeric first column separates the opening line (0), the column lines (1) and
            // the closing parenthesis (3) in the generated result.
            String query = "        SELECT 0, 'CREATE TABLE '||'"+sqlLiteral(table.toUpperCase())+"'||' (' FROM DUAL\n"+
                           "  UNION SELECT 1, CASE WHEN COLUMN_ID=1 THEN rpad('    '||COLUMN_NAME,40,' ') ELSE rpad('  , '||COLUMN_NAME,40,' ') END||\n"+
                           "               decode ( data_type\n"+
                           "                      , 'VARCHAR2'  , '<<VARCHAR>>('||DATA_LENGTH||')'\n"+
                           "                      , 'NUMBER'    , '<<NUMBER>>'\n"+
                           "                      , 'DATE'      , '<<DATE>>'\n"+
                           "                      , 'TIMESTAMP' , '<<TIMESTAMP>>'\n"+
                           "                      , 'CLOB'      , '<<CLOB>>'\n"+
                           "                      , 'BLOB'      , '<<BLOB>>'\n"+
                           "                      , data_type\n"+
                           "                      )\n"+
                           "               ||decode( nullable\n"+
                           "                       , 'N', ' NOT NULL'\n"+
                           "                       , '')\n"+
                           "          FROM ALL_TAB_COLS A\n"+
                           "         WHERE TABLE_NAME='"+sqlLiteral(table.toUpperCase())+"'\n"+
                           "           AND HIDDEN_COLUMN != 'YES'\n"+
                           "  UNION SELECT 3, ')' FROM DUAL";
            // The statement is created from the caller's connection, not from the one stored in
            // globalContext.
            sc = db.createStatement();
            rs = sc.executeQuery(query);
            while ( rs.next() ) {
                // Rows are appended with no separator, so each generated fragment carries its own
                // leading spaces or comma.
                create += rs.getString(2);
            }
        } finally {
            // Closing in finally releases the result set and statement even when the query fails;
            // the SQLException still reaches the caller.
            db.easyClose(rs);
            db.easyClose(sc);
        }
        return create;
    }

    /**
     * Builds the text of an INSERT for the table with one "?" per column, and a <<SYSDATE>> token
     * instead for the STFW_CREATE_DATE and STFW_UPDATE_DATE columns.
     */
    @Override
    public String getTableInsert(DataConnection db, String owner, String table) 
           throws SQLException {
        String create = "";
        Statement sc= null;
        ResultSet rs = null;
        try
        {
            // The first column is written with a leading space and later ones with a leading
            // comma, so the concatenated list needs no separator between rows.
            String query = "        SELECT 0, 'INSERT INTO "+sqlLiteral(table.toUpperCase())+" VALUES (' FROM DUAL\n"+
                           "  UNION SELECT 1, DECODE ( COLUMN_NAME\n"+
                           "                      , 'STFW_CREATE_DATE', ', <<SYSDATE>>'\n"+
                           "                      , 'STFW_UPDATE_DATE', ', <<SYSDATE>>'\n"+
                           "                      , CASE WHEN COLUMN_ID=1 THEN '  ?' ELSE ', ?' END\n"+
                           "                      )||'    // '||COLUMN_NAME\n"+
                           "          FROM ALL_TAB_COLS A\n"+
                           "         WHERE TABLE_NAME='"+sqlLiteral(table.toUpperCase())+"'\n"+
                           "           AND HIDDEN_COLUMN != 'YES'\n"+
                           "  UNION SELECT 3, ')' FROM DUAL";
            sc = db.createStatement();
            rs = sc.executeQuery(query);
            while ( rs.next() ) {
                create += rs.getString(2);
            }
        } finally {
            // Same cleanup as getTableCreate: both resources are closed whether or not the query
            // succeeded.
            db.easyClose(rs);
            db.easyClose(sc);
        }
        return create;
    }
    
}
