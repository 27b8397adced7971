package rallemex.common.utils;

/**
 * Marks a property edited in the UI as an SQL statement.
 */
public final class CdSql {

    private CdSql() {
    }
}
