/*
 * Tells a client whether the data of some schemas has changed since the timestamps it already
 * holds, and can hold the request open until a change arrives. The client's timestamps are
 * compared with the engine's last data update for each schema, and any differences are returned at
 * once. With long polling and no difference, one listener per schema is registered with the engine
 * for the user's tenant. All listeners share a single latch, so the wait ends on the first
 * matching update or after the configured timeout. The listeners are always removed before the
 * comparison is run again and returned as a one-cell table.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.schemas.IOlapEngineSchemaDataUpdatedListener;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaDataUpdate;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.map.HashedMap;
import org.jetbrains.annotations.Nullable;

public class GviSchemaDataUpdateReportQuery extends GviQuery {
  private final boolean longPolling;
  /**
   * Each value holds a schema name and the data-update timestamp the client last saw; only the
   * values are read, never the keys.
   */
  private final Map<String, SchemaDataUpdate> schemaDataUpdate;

  public GviSchemaDataUpdateReportQuery( String uuid, boolean longPolling, Map<String, SchemaDataUpdate> schemaDataUpdate ) {
    super(uuid);
    this.longPolling = longPolling;
    this.schemaDataUpdate = schemaDataUpdate;
  }

  @Override
  public boolean isMonitored() { return false; }

  @Nullable
  @Override
  public String getSchema() { return null; }

  @Override
  public boolean isSchemaWrite() { return false; }

  @Override
  public String getUserFriendlyTypeName() {
    return "GVI Schema Data Update";
  }

  @Override
  public GviResponse execute( GviQueryContext queryContext ) {
    IcCubeGviServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
    IcCubeServerApplicationContext appContext = requestContext.getApplicationContext();
    // The counter is raised for every request, long polling or not, and the finally block lowers
    // it even when doExecute throws, so it stays balanced.
    appContext.incrSchemaDataUpdateLongPollingRequest();
    try {
      return doExecute(queryContext);
    } finally {
      appContext.decrSchemaDataUpdateLongPollingRequest();
    }
  }

  private GviResponse doExecute( GviQueryContext queryContext ) {
    OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
    OlapEngineComponent engine = engineRequestContext.getOlapEngineComponent();
    // A null result means every requested schema is still current.
    Map<String, SchemaDataUpdate> outdated = outdated(engineRequestContext);
    OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:outdated[" + ( outdated != null ) + "][longPolling:" + longPolling + "]");
    // The wait happens only when nothing has changed and the client asked for long polling;
    // otherwise the current result, possibly null, is returned at once.
    if ( outdated == null && this.longPolling ) {
      // A single latch is shared by all listeners, so an update to any one of the listed schemas
      // releases the wait.
      CountDownLatch sync = new CountDownLatch(1);
      // schema update listeners
      List<SchemaDataUpdatedListener> listeners = setupSchemaListeners(sync);
      String schemaNames  = schemaNames(listeners);

      try {
        // register update listeners
        OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:listening[" + schemaNames + "]");
        for ( SchemaDataUpdatedListener listener : listeners ) {
          engine.addSchemaDataUpdatedListener(engineRequestContext.getUserTenant(), listener);
        }
        // wait for the notification, or a timeout
        try {
          int timeout = queryContext.getServerProperties().getReportRefreshOnDataUpdateWaitTimeout();
          OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:waiting[timeout:" + timeout + "][" + schemaNames + "]");
          // The boolean result is ignored: whether woken or timed out, the state is recomputed
          // below.
          sync.await(timeout, TimeUnit.SECONDS);
          OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:waiting[" + schemaNames + "] done");
        } catch ( InterruptedException ex ) {
          OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:interrupted[" + schemaNames + "]");
        }
      } finally {
        // unregister update listeners
        for ( SchemaDataUpdatedListener listener : listeners ) {
          engine.removeSchemaDataUpdatedListener(engineRequestContext.getUserTenant(), listener);
        }
      }
      OlapLoggers.GVI_REQUEST.debug("[GVI] schema-update:done[" + schemaNames + "]");
      // The comparison is recomputed after the wait; a timeout with no change gives null here and
      // so an empty map to the client.
      return response(queryContext, outdated(engineRequestContext));
    } else {
      return response(queryContext, outdated);
    }
  }

  /**
   * Joins the listeners' schema names with commas for log messages, e.g. sales,hr; an empty list
   * gives an empty string.
   */
  private static String schemaNames( List<SchemaDataUpdatedListener> listeners ) {
    StringBuilder names = new StringBuilder();
    for ( int ii = 0; ii < listeners.size(); ii++ ) {
      SchemaDataUpdatedListener listener = listeners.get(ii);
      if ( ii > 0 ) {
        names.append(",");
      }
      names.append(listener.schemaName);
    }
    return names.toString();
  }

  /**
   * Creates one listener per requested schema, all sharing the given latch.
   */
  private List<SchemaDataUpdatedListener> setupSchemaListeners( CountDownLatch sync ) {
    List<SchemaDataUpdatedListener> listeners = new ArrayList<>();
    for ( SchemaDataUpdate update : this.schemaDataUpdate.values() ) {
      listeners.add(new SchemaDataUpdatedListener(sync, update.schema));
    }
    return listeners;
  }

  private GviResponse response( GviQueryContext queryContext, @Nullable Map<String, SchemaDataUpdate> res ) {
    // When nothing changed, the client receives an empty map rather than null.
    if ( res == null ) {
      res = Collections.emptyMap();
    }
    GviTable table = new GviTable();
    table.addColumn(new GviColumnDescription("schema-data-timestamp", "OBJECT", "Schema Data Timestamp"));
    GviTableRow row = new GviTableRow();
    // The whole map goes into the single cell of the single OBJECT column.
    row.addCell(res);
    table.addRow(row);
    return new GviDataTableResponse(queryContext, table);
  }

  @Nullable
  private Map<String, SchemaDataUpdate> outdated( OlapEngineRequestContext engineRequestContext  ) {
    // Created lazily, so a null return signals that nothing is outdated.
    HashedMap map = null;
    for ( SchemaDataUpdate value : this.schemaDataUpdate.values() ) {
      OlapSchemaDataUpdate update =  engineRequestContext.getSchemaNullableLastDataUpdate(value.schema);
      // A schema with no recorded update uses -1 for both timestamps, so a client that sent -1 for
      // it counts as current.
      long schemaLastDataUpdateTimestamp = update != null ? update.schemaLastDataUpdateTimestamp : -1;
      long schemaLastRefreshTimestamp = update != null ? update.schemaLastRefreshTimestamp : -1;
      // Any difference, not only a newer engine value, marks the schema as outdated; e.g. if the
      // client sent sales at 100 and the engine reports 120, the entry sales [120] [refresh] is
      // returned under the key sales.
      if ( schemaLastDataUpdateTimestamp != value.timestamp ) {
        if ( map == null ) {
          map = new HashedMap();
        }
        // Keyed by schema name and carrying the engine's current values, so the client can send
        // them back on its next request.
        map.put(value.schema, new SchemaDataUpdate(value.schema, schemaLastDataUpdateTimestamp, schemaLastRefreshTimestamp));
      }
    }
    return map;
  }

  /**
   * Holds a schema name, its last data-update timestamp and, in timestampR, its last refresh
   * timestamp, as filled in by outdated.
   */
  public static class SchemaDataUpdate {
    public final String schema;
    public final long timestamp;
    public final long timestampR;

    public SchemaDataUpdate( String schema, long timestamp, long timestampR ) {
      this.schema = schema;
      this.timestamp = timestamp;
      this.timestampR = timestampR;
    }

    @Override
    public String toString() {
      return schema + " [" + timestamp + "] [" + timestampR + "]";
    }
  }

  /**
   * A non-static inner class; each instance watches one schema name.
   */
  class SchemaDataUpdatedListener implements IOlapEngineSchemaDataUpdatedListener {
    final CountDownLatch sync;
    final String schemaName;

    public SchemaDataUpdatedListener( CountDownLatch sync, String schemaName ) {
      this.sync = sync;
      this.schemaName = schemaName;
    }

    @Override
    public void onSchemaDataUpdated( String schema ) {
      // Notifications for other schemas are ignored; extra count-downs after the first have no
      // effect on a latch of one.
      if ( this.schemaName.equals(schema) ) {
        sync.countDown();
      }
    }
  }
}
