/*
 * Adds generic DDL, parameter binding and catalogue-query building to absDatabase for databases
 * described through one column catalogue query. Each catalogue query wraps the subclass's
 * columnsSql as a subquery aliased CC and selects from its COLUMN_NAME, DATA_TYPE and
 * ORDINAL_POSITION. normalizeSQLStatement first applies the parent's normalisation, then rewrites
 * VARCHAR widths. Name checks strip characters and prefix an X so names start with a letter and
 * avoid listed keywords. getTableCreate and getTableInsert rebuild a table's DDL and insert from
 * JDBC metadata, using placeholder tokens instead of vendor types. The two inner classes load
 * table and column rows from the catalogue into the shared absDatabase fields.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.string.DateUtils;
import com.fenvenex.utilities.string.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared base for databases described through a column catalogue query.
 * DDL normalisation keeps VARCHAR columns up to INLINE_VARCHAR_LIMIT and
 * turns wider ones into the dialect's large-text type. Subclasses supply the
 * dialect spelling of the large-text type and the vendor catalogue query.
 */
public abstract class absPortableDatabase extends absDatabase {

    /** Widths above this become the large-text type; at or below stay VARCHAR. */
    protected static final int INLINE_VARCHAR_LIMIT = 255;

    /**
     * Matches VARCHAR(n) as a whole word, in any case and with optional spaces. Group 1 captures
     * the digits.
     */
    private static final Pattern VARCHAR = Pattern.compile("(?i)\\bVARCHAR\\s*\\(\\s*(\\d+)\\s*\\)");

    protected absPortableDatabase(ServerObjectSpace globalContext) {
        super(globalContext);
    }

    /** Dialect spelling of the large-text column type for the given width. */
    protected abstract String largeText(int width);

    /** Dialect SELECT of CC.COLUMN_NAME, CC.DATA_TYPE, CC.ORDINAL_POSITION for the given table. */
    protected abstract String columnsSql(String schema, String objectName);

    @Override
    public String normalizeSQLStatement(String sql) {
        // Worked cases: VARCHAR(100) stays as is, VARCHAR(4000) becomes largeText(4000), and
        // VARCHAR(0) becomes VARCHAR(1). Digits too long for an int make parseInt throw
        // NumberFormatException.
        Matcher m = VARCHAR.matcher(super.normalizeSQLStatement(sql));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int width = Integer.parseInt(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(
                width > INLINE_VARCHAR_LIMIT
                    ? largeText(width)
                    : "VARCHAR(" + Math.max(1, width) + ")"));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public void setPreparedParam(PreparedStatement ps, int col, String typeMarker, String value) throws SQLException {
        // Type markers are compared without regard to case. For integer, bigint and NUMBER, an
        // empty or invalid value binds 0, and non-numeric text throws NumberFormatException.
        // Unknown markers bind the text unchanged.
        if (typeMarker.equalsIgnoreCase("integer")) {
            ps.setInt(col, StringUtil.isValid(value) ? Integer.parseInt(value) : 0);
        } else if (typeMarker.equalsIgnoreCase("bigint") || typeMarker.equalsIgnoreCase("NUMBER")) {
            ps.setLong(col, StringUtil.isValid(value) ? Long.parseLong(value) : 0L);
        } else if (typeMarker.equalsIgnoreCase("date")) {
            // A blank date, or one DateUtils cannot turn into a Date, binds today's date rather
            // than NULL.
            Date d = StringUtil.isValid(value) ? DateUtils.makeDate(value) : null;
            ps.setDate(col, d == null
                ? java.sql.Date.valueOf(LocalDate.now())
                : new java.sql.Date(d.getTime()));
        } else {
            ps.setString(col, value);
        }
    }

    @Override
    public String getUpdateTableOwner() {
        // Rows whose table_source is '-1' or empty are assigned safeSchema(null) as owner.
        return "UPDATE STFW_TABLES SET owner = " + safeSchema(null)
               + " WHERE table_source = '-1' OR table_source = ''";
    }

    @Override
    public String getValidateTable(String tableName, String source) {
        // The table name is compared after UPPER, so lookups ignore the caller's case. Sources
        // '-1' and empty match any source.
        return "SELECT * FROM STFW_TABLES"
               + "  WHERE STFW_SERVER_UUID='" + globalContext.getString("server.id") + "'"
               + "    AND TABLE_NAME=UPPER('" + literal(tableName) + "')"
               + "   AND (TABLE_SOURCE='" + literal(source) + "' OR TABLE_SOURCE='-1' OR TABLE_SOURCE = '')";
    }

    /**
     * Doubles single quotes so the value fits inside a quoted SQL literal, for example O'Brien
     * becomes O''Brien. Null stays null.
     */
    private static String literal(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String queryTableColumns(String schema, String objectName) {
        return columnsSql(schema, objectName);
    }

    @Override
    public String queryTableColumnNames(String schema, String objectName) {
        // Column names are upper-cased here so they compare with the upper-case names stored
        // elsewhere.
        return "SELECT UPPER(COLUMN_NAME), DATA_TYPE FROM ("
               + columnsSql(schema, objectName) + ") CC";
    }

    @Override
    public String queryDescriptiveColumns(String schema, String objectName) {
        return "SELECT COLUMN_NAME DESCRIPTION, COLUMN_NAME, ORDINAL_POSITION COLUMN_ID, DATA_TYPE FROM ("
               + columnsSql(schema, objectName) + ") CC";
    }

    @Override
    public String queryTableColumnDropdown(String schema, String objectName) {
        return "SELECT UPPER(COLUMN_NAME) ID, UPPER(COLUMN_NAME) VALUE, DATA_TYPE, ORDINAL_POSITION FROM ("
               + columnsSql(schema, objectName) + ") CC";
    }

    @Override
    public String queryMissingTableColumns(String schema, String objectName) {
        // Keeps catalogue columns whose upper-cased name is not yet registered in STFW_TABLE_COLS
        // for this table and this server.id.
        return "SELECT * FROM (" + columnsSql(schema, objectName) + ") CC"
               + " WHERE UPPER(COLUMN_NAME) NOT IN (SELECT COLUMN_NAME FROM STFW_TABLE_COLS"
               + " WHERE TABLE_NAME='" + literal(objectName.toUpperCase())
               + "' AND STFW_SERVER_UUID='" + globalContext.getString("server.id") + "')";
    }

    @Override
    public String checkValidTableName(String tableName) {
        // A value StringUtil.isValid rejects is returned unchanged. Otherwise an X is prepended
        // when the first character is not a letter, then every character outside letters, digits,
        // _ $ # is dropped. For example, 1ab-c becomes X1ab-c and then X1abc.
        if (!StringUtil.isValid(tableName)) return tableName;
        char firstChar = tableName.charAt(0);
        String t = Character.isLetter(firstChar) ? tableName : "X" + tableName;
        return t.replaceAll("[^A-Za-z0-9_$#]", "");
    }

    @Override
    public String checkReservedColName(String colName) {
        // Reserved words are matched upper-cased, but the X is prepended to the name as given, so
        // order becomes Xorder. Null passes straight to checkValidTableName.
        return (colName != null && RESERVED.contains(colName.toUpperCase()))
            ? checkValidTableName("X" + colName)
            : checkValidTableName(colName);
    }

    /** Words that get an "X" prefix when used as column names. */
    private static final Set<String> RESERVED = Set.of(
        "ADD","ALL","ALTER","AND","ANY","AS","ASC","BETWEEN","BY",
        "CASE","CHECK","COLUMN","CONSTRAINT","CREATE","CURRENT",
        "DATE","DEFAULT","DELETE","DESC","DISTINCT","DROP",
        "ELSE","EXISTS","FOR","FROM","GROUP","HAVING",
        "IN","INDEX","INSERT","INTO","IS",
        "JOIN","KEY","LIKE","NOT","NULL",
        "OF","ON","OR","ORDER",
        "PRIMARY","REFERENCES",
        "SELECT","SET",
        "TABLE","THEN","TO",
        "UNION","UNIQUE","UPDATE","USER",
        "VALUES","WHEN","WHERE","WITH"
    );

    @Override
    public absDatabaseColumn newColumn() {
        return new PortableColumn();
    }

    @Override
    public absDatabaseTable newTable() {
        return new PortableTable();
    }

    @Override
    public String getTableCreate(DataConnection connection, String schemaName, String tableName) throws SQLException {
        // Uses the JDBC type codes to choose placeholder tokens such as <<NUMBER>>. A later step
        // is expected to replace these tokens with the dialect's spelling.
        StringBuilder rStr = new StringBuilder("CREATE TABLE " + tableName.toUpperCase() + " (");
        boolean first = true;
        try (ResultSet rs = connection.getMetaData().getColumns(
                null, StringUtil.isValid(schemaName) ? schemaName : null, tableName, null)) {
            while (rs.next()) {
                int dataType = rs.getInt("DATA_TYPE");
                String datatype;
                switch (dataType) {
                    case Types.NUMERIC:     case Types.DECIMAL:  case Types.INTEGER:
                    case Types.SMALLINT:    case Types.BIGINT:
                    case Types.FLOAT:       case Types.REAL:     case Types.DOUBLE:
                                                                 datatype = "<<NUMBER>>";    break;
                    case Types.LONGVARCHAR: case 2011:
                    case Types.CLOB:                             datatype = "<<CLOB>>";      break;
                    case Types.DATE:        case Types.TIME:
                    case Types.TIMESTAMP:                        datatype = "<<DATE>>";      break;
                    case Types.BLOB:   case Types.LONGVARBINARY: datatype = "<<BLOB>>";      break;
                    // Any type not listed above becomes <<VARCHAR>> with the reported COLUMN_SIZE.
                    default: datatype = "<<VARCHAR>>(" + rs.getInt("COLUMN_SIZE") + ")";    break;
                }
                rStr.append(first ? " " : ", ").append(rs.getString("COLUMN_NAME"))
                    .append(' ').append(datatype);
                if ("NO".equalsIgnoreCase(rs.getString("IS_NULLABLE")))
                    rStr.append(" NOT NULL");
                first = false;
            }
        }
        return rStr.append(")").toString();
    }

    @Override
    public String getTableInsert(DataConnection connection, String schemaName, String tableName) throws SQLException {
        // Emits one ? per column, in metadata order, except STFW_CREATE_DATE and STFW_UPDATE_DATE,
        // which take the <<SYSDATE>> token. Callers therefore bind two fewer parameters when both
        // columns exist.
        StringBuilder rStr = new StringBuilder("INSERT INTO " + tableName.toUpperCase() + " VALUES (");
        boolean first = true;
        try (ResultSet rs = connection.getMetaData().getColumns(
                null, StringUtil.isValid(schemaName) ? schemaName : null, tableName, null)) {
            while (rs.next()) {
                String cn = rs.getString("COLUMN_NAME").toUpperCase();
                rStr.append(first ? "  " : ", ")
                    .append("STFW_CREATE_DATE".equals(cn) || "STFW_UPDATE_DATE".equals(cn)
                            ? "<<SYSDATE>>" : "?");
                first = false;
            }
        }
        return rStr.append(")").toString();
    }

    public class PortableTable extends absDatabaseTable {

        @Override public String getDefaultDate() {
            return absPortableDatabase.this.getDefaultDate();
        }

        @Override public String getDefaultInsert() { return "INSERT INTO " + TABLE_NAME + " VALUES"; }
        @Override public String getDefaultUpdate() { return "UPDATE " + TABLE_NAME + " SET "; }

        @Override
        public void loadFromRset(ResultSet rs) throws SQLException {
            // The table name is upper-cased, matching the upper-case names used by the catalogue
            // queries above.
            OWNER = rs.getString("TABLE_SCHEMA");
            TABLE_NAME =        rs.getString("TABLE_NAME").toUpperCase();
        }
    }

    public class PortableColumn extends absDatabaseColumn {

        @Override
        public void loadFromRset(ResultSet rs) throws SQLException {
            OWNER = rs.getString("TABLE_SCHEMA");
            TABLE_NAME =        upper(rs.getString("TABLE_NAME"));
            COLUMN_NAME =       upper(rs.getString("COLUMN_NAME"));
            // JDBC getInt returns 0 for SQL NULL, so length, precision and scale read as 0 where
            // they do not apply.
            DATA_LENGTH =       rs.getInt("CHARACTER_MAXIMUM_LENGTH");
            DATA_PRECISION =    rs.getInt("NUMERIC_PRECISION");
            DATA_SCALE =        rs.getInt("NUMERIC_SCALE");
            COLUMN_ID =         rs.getInt("ORDINAL_POSITION");
            DATA_DEFAULT =      upper(rs.getString("COLUMN_DEFAULT"));
            NULLABLE =          "NO".equalsIgnoreCase(rs.getString("IS_NULLABLE")) ? "N" : "Y";
            // Checks run in order, and the first match wins. For example, TIMESTAMP maps to DATE,
            // MEDIUMTEXT to CLOB, BIGINT to NUMBER, and CHARACTER VARYING or an absent type to
            // VARCHAR.
            String type = upper(rs.getString("DATA_TYPE"));
            if (type == null)
                DATA_TYPE = "VARCHAR";
            else if (type.contains("DATE") || type.contains("TIME"))
                DATA_TYPE = "DATE";
            else if (type.contains("TEXT") || type.contains("CLOB"))
                DATA_TYPE = "CLOB";
            else if (type.contains("INT") || type.contains("DEC") || type.contains("NUMERIC")
                    || type.contains("DOUBLE") || type.contains("FLOAT"))
                DATA_TYPE = "NUMBER";
            else
                DATA_TYPE = "VARCHAR";
        }

        private String upper(String s) { return s == null ? null : s.toUpperCase(); }
    }
}
