package com.fenvenex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The PostgreSQL the tests use, from FENVENEX_PG_* environment variables (defaults below). */
public final class TestDb {
    public static final String HOST = env("FENVENEX_PG_HOST", "127.0.0.1");
    public static final String PORT = env("FENVENEX_PG_PORT", "5432");
    public static final String DB = env("FENVENEX_PG_DB", "fenvenex");
    public static final String USER = env("FENVENEX_PG_USER", "fenvenex");
    public static final String PASSWORD = env("FENVENEX_PG_PASSWORD", "fenvenex");

    private TestDb() {
    }

    public static Connection postgres() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DB, USER, PASSWORD);
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
