/*
 * Static helpers for SQL against an Ignite node: blocking until the cluster is active, checking
 * whether a table exists through SYS.TABLES, running DDL text, and counting rows. Each query goes
 * through the cache "myCache", created on first use, which serves only as the handle for issuing
 * SqlFieldsQuery.
 */
package ru.bravania.damask.damask_sync_api.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.cluster.ClusterState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgniteHelpers {
  private final static Logger log = LoggerFactory.getLogger(IgniteHelpers.class);

  public static void checkIgniteActivation(Ignite ignite) {
    // Polls every 5 seconds with no timeout, so the caller blocks until the state is ACTIVE; an
    // interrupt is swallowed and polling goes on.
    while (!ignite.cluster().state().equals(ClusterState.ACTIVE)) {
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ignored) {
      }
    }
  }

  public static boolean tableExists(Ignite ignite, String tableName, String schemaName) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    boolean res = false;
    // Schema and table are bound as parameters; any returned row counts as existing.
    try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT CACHE_NAME from SYS.TABLES" +
      " WHERE SCHEMA_NAME=? AND TABLE_NAME=?")).setArgs(schemaName, tableName))) {
      List<List<?>> results = cursor.getAll();
      if (results != null && !results.isEmpty()) res = true;
    }
    return res;
  }

  public static void executeDdl(Ignite ignite, String ddl) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    log.info(ddl);
    // The DDL passes through String.format, so a % in it is read as a format specifier.
    cache.query(new SqlFieldsQuery(String.format(ddl))).getAll();
  }

  public static Long countEntities(Ignite ignite, String table, String schemaName, String field) {
    return countEntities(ignite, table, schemaName, field, "", new ArrayList<>());
  }

  public static Long countEntities(Ignite ignite, String table, String schemaName, String field, String searchCondition, List<Object> params) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // Field, table and searchCondition go into the SQL as raw text, while params bind to ?
    // placeholders in searchCondition, e.g. "WHERE NAME = ?" with one value.
    var q = String.format("SELECT COUNT(%s) from %s %s", field, table, searchCondition);
    try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(q).setArgs(params.toArray()).setSchema(schemaName))) {
      List<List<?>> results = cursor.getAll();
      // The count is the first cell of the first row; no row yields 0.
      if (results != null & !results.isEmpty())
        return (Long) results.get(0).get(0);
    }
    return 0L;
  }
}
