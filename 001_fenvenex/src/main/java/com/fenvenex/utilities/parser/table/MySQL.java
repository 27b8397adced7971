/*
 * Builds MySQL SQL text for the portable describe framework against INFORMATION_SCHEMA: type
 * mapping for placeholder tokens, date and sequence expressions, and table, key and column
 * lookups. Each lookup takes its schema condition from schemaFilter and safeSchema, which defaults
 * to the current database when no usable schema is given. Table names are escaped by literal and
 * compared with UPPER on both sides, so matching ignores case.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.string.StringUtil;

/**
 * MySQL. Uses the portable INFORMATION_SCHEMA describe framework.
 */
public class MySQL extends absPortableDatabase {
    public MySQL(ServerObjectSpace objects) {
        super(objects);
    }

    @Override public String getTypeString(String type) {
        if ("<<VARCHAR>>".equalsIgnoreCase(type) || "<<VARCHAR2>>".equalsIgnoreCase(type) || "<<CHARACTER>>".equalsIgnoreCase(type)) return "VARCHAR";
        // Both numeric tokens share DECIMAL with precision 38 and scale 10. Unrecognized tokens,
        // including null, pass through unchanged.
        if ("<<NUMBER>>".equalsIgnoreCase(type) || "<<DECIMAL>>".equalsIgnoreCase(type)) return "DECIMAL(38,10)";
        if ("<<DATE>>".equalsIgnoreCase(type) || "<<TIMESTAMP>>".equalsIgnoreCase(type)) return "DATETIME";
        if ("<<CLOB>>".equalsIgnoreCase(type)) return "LONGTEXT";
        if ("<<BLOB>>".equalsIgnoreCase(type)) return "LONGBLOB";
        return type;
    }

    /**
     * The cutoff is strict, so 16000 gives TEXT and 16001 gives MEDIUMTEXT.
     */
    @Override protected String largeText(int length) { return (length > 16000) ? "MEDIUMTEXT" : "TEXT"; }

    @Override public String getDefaultDate() { return "CURRENT_DATE"; }

    @Override public String getRightNow() { return "NOW()"; }

    /**
     * The sequence name is inserted as-is, without quoting.
     */
    @Override public String querySequence(String sequence) { return "SELECT NEXTVAL(" + sequence + ")"; }

    @Override public String safeSchema(String schema) {
        // Unlike the table name, the schema keeps its case. A schema that StringUtil.isValid
        // rejects becomes DATABASE().
        return StringUtil.isValid(schema) ? "'" + literal(schema) + "'" : "DATABASE()";
    }

    /**
     * Backslashes are doubled as well as quotes, because MySQL string literals treat a backslash
     * as an escape by default. For example, a\b becomes a\\b.
     */
    private static String literal(String value) { return String.valueOf(value).replace("\\", "\\\\").replace("'", "''"); }

    private String schemaFilter(String schema) { return "TABLE_SCHEMA = " + safeSchema(schema); }

    @Override public String queryTableCount(String schema, String table) {
        return "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE " + schemaFilter(schema) + " AND UPPER(TABLE_NAME) = UPPER('" + literal(table) + "')";
    }

    @Override public String queryTable(String schema, String table) {
        return "SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE " + schemaFilter(schema) + " AND UPPER(TABLE_NAME) = UPPER('" + literal(table) + "')";
    }

    @Override public String queryTablePK(String schema, String table) {
        // The primary key is found by MySQL's constraint name PRIMARY. Column names are
        // upper-cased and returned in key order.
        return "SELECT UPPER(COLUMN_NAME) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE"
                + " WHERE CONSTRAINT_NAME = 'PRIMARY' AND " + schemaFilter(schema)
                + " AND UPPER(TABLE_NAME) = UPPER('" + literal(table) + "') ORDER BY ORDINAL_POSITION";
    }

    @Override protected String columnsSql(String schema, String table) {
        return "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
                + " NUMERIC_SCALE, IS_NULLABLE, ORDINAL_POSITION, COLUMN_DEFAULT"
                + " FROM INFORMATION_SCHEMA.COLUMNS WHERE " + schemaFilter(schema) + " AND UPPER(TABLE_NAME) = UPPER('" + literal(table) + "') ORDER BY ORDINAL_POSITION";
    }
}
