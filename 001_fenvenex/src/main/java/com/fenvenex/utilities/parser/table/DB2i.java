/*
 * Builds DB2 for i SQL text for the portable describe framework: it maps placeholder type tokens
 * to DB2 types, supplies date and sequence expressions, and writes catalog queries against the
 * QSYS2 views. Every catalog query gets its schema condition from schemaFilter, which calls
 * safeSchema, so each one falls back to CURRENT SCHEMA when no usable schema is given. Table names
 * pass through literal and are then wrapped in UPPER, so a lowercase table name still matches the
 * upper-case catalog entry.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.string.StringUtil;

/**
 * IBM DB2 for i (iSeries). Uses the QSYS2 catalog through the portable describe framework.
 */
public class DB2i extends absPortableDatabase {
    public DB2i(ServerObjectSpace objects) {
        super(objects);
    }

    @Override public String getTypeString(String type) {
        // Tokens are matched ignoring case. Any other value, including null, is returned
        // unchanged.
        if ("<<VARCHAR>>".equalsIgnoreCase(type) || "<<VARCHAR2>>".equalsIgnoreCase(type) || "<<CHARACTER>>".equalsIgnoreCase(type)) return "VARCHAR";
        // Both numeric tokens get one fixed precision and scale: 31 digits in total, 10 of them
        // after the point.
        if ("<<NUMBER>>".equalsIgnoreCase(type) || "<<DECIMAL>>".equalsIgnoreCase(type)) return "DECIMAL(31,10)";
        if ("<<DATE>>".equalsIgnoreCase(type) || "<<TIMESTAMP>>".equalsIgnoreCase(type)) return "TIMESTAMP";
        if ("<<CLOB>>".equalsIgnoreCase(type)) return "CLOB(16M)";
        if ("<<BLOB>>".equalsIgnoreCase(type)) return "BLOB(16M)";
        return type;
    }

    /**
     * The length is clamped to the range 1 to 16777216, so 0 gives CLOB(1) and 20000000 gives
     * CLOB(16777216).
     */
    @Override protected String largeText(int length) { return "CLOB(" + Math.max(1, Math.min(length, 16777216)) + ")"; }
    @Override public String getDefaultDate() { return "CURRENT DATE"; }
    @Override public String getRightNow() { return "CURRENT TIMESTAMP"; }
    @Override public String querySequence(String sequence) { return "VALUES NEXT VALUE FOR " + sequence; }

    @Override public String safeSchema(String schema) {
        // A given schema is upper-cased and quoted, so mylib becomes 'MYLIB'. When
        // StringUtil.isValid rejects the schema, the session's CURRENT SCHEMA is used instead.
        return StringUtil.isValid(schema) ? "'" + literal(schema.toUpperCase()) + "'" : "CURRENT SCHEMA";
    }

    /**
     * Doubling single quotes keeps the value inside its literal, so O'Neil becomes O''Neil. A null
     * value becomes the text null.
     */
    private static String literal(String value) { return String.valueOf(value).replace("'", "''"); }

    private String schemaFilter(String schema) { return "TABLE_SCHEMA = " + safeSchema(schema); }

    @Override public String queryTableCount(String schema, String table) {
        return "SELECT COUNT(*) FROM QSYS2.SYSTABLES WHERE " + schemaFilter(schema) + " AND TABLE_NAME = UPPER('" + literal(table) + "')";
    }

    @Override public String queryTable(String schema, String table) {
        return "SELECT * FROM QSYS2.SYSTABLES WHERE " + schemaFilter(schema) + " AND TABLE_NAME = UPPER('" + literal(table) + "')";
    }

    /**
     * The C. prefix lands in front of schemaFilter's TABLE_SCHEMA, which qualifies the column for
     * the join. Sorting by ORDINAL_POSITION returns composite key columns in key order.
     */
    @Override public String queryTablePK(String schema, String table) {
        return "SELECT K.COLUMN_NAME FROM QSYS2.SYSCST C JOIN QSYS2.SYSKEYCST K"
                + " ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
                + " WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY' AND C." + schemaFilter(schema)
                + " AND C.TABLE_NAME = UPPER('" + literal(table) + "') ORDER BY K.ORDINAL_POSITION";
    }

    @Override protected String columnsSql(String schema, String table) {
        // Columns come back in their declared order.
        return "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
                + " NUMERIC_SCALE, IS_NULLABLE, ORDINAL_POSITION, COLUMN_DEFAULT"
                + " FROM QSYS2.SYSCOLUMNS WHERE " + schemaFilter(schema) + " AND TABLE_NAME = UPPER('" + literal(table) + "') ORDER BY ORDINAL_POSITION";
    }
}
