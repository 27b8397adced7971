/*
 * Stores node metrics in Ignite SQL tables under the METRICS schema. One CURRENT table holds a
 * latest-values row per node, keyed by consistent id. A separate time-series table exists for each
 * node and metric type, created on that pair's first sample. Reads and writes run as SQL field
 * queries through a cache handle, with the schema either set on the query or named in the DDL.
 * initTables must run before getCurrentMetrics or updateCurrentMetrics, since only it creates
 * CURRENT, while addMetric makes its own series tables; getMetrics averages samples into time
 * buckets and returns the newest n, oldest first.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.api.metrics.MetricsItem;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricScale;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricType;
import ru.bravania.damask.damask_sync_api.model.metrics.NodeCurrentMetrics;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IMetricsRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

/*
 * @description Реализация репозитория метрик на Ignite
 */
@Repository
public class IgniteMetricsRepository extends AbstractDamaskRepository implements IMetricsRepository {

    private static final Logger log = LoggerFactory.getLogger(IgniteMetricsRepository.class);
    private final Ignite ignite;

    /**
     * Schema holding both the CURRENT table and every per-node series table.
     */
    private final String metricsSchema = "METRICS";
    /**
     * Template for a series table; %s takes the name built by tableName, and dt is the primary
     * key, so a table keys its rows by timestamp.
     */
    private final String metricsTableDdl = "CREATE TABLE IF NOT EXISTS " + metricsSchema + 
    ".%s (" + 
    "    dt timestamp, value double, PRIMARY KEY (dt)) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

    private final String currentMetricsTable = "CURRENT";
    private final String currentMetricsTableDdl = "CREATE TABLE IF NOT EXISTS " + metricsSchema + 
    "." + currentMetricsTable + " ( " + 
    "consistent_id varchar, " + 
    " node_name varchar, "+
    " last_updated timestamp, " + 
    " current_cpu_load double, " + 
    " avg_cpu_load double, " + 
    " current_ram_total double, " + 
    " current_ram_free double, " + 
    " avg_ram_load double, " + 
    " storage_total double, " + 
    " storage_free double, " + 
    " PRIMARY KEY (consistent_id) ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\"";

    
    /**
     * Builds a series table name as metric type, underscore, then node id with hyphens turned into
     * underscores; e.g. a type printing as CPU and node id a1-b2 gives CPU_a1_b2. The name is
     * pasted into SQL text, so any character other than a letter, digit or underscore makes it
     * throw IllegalArgumentException.
     */
    private String tableName(String nodeId, MetricType metricType) {
        String name = metricType.toString() + "_" + nodeId.replaceAll("-","_");
        for (int k = 0; k < name.length(); k++) {
            char c = name.charAt(k);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new IllegalArgumentException("Invalid node id for metrics table name");
            }
        }
        return name;
    }

    /**
     * Indexes follow the column order of the SELECT in getCurrentMetrics; last_updated is kept as
     * its string form.
     */
    private NodeCurrentMetrics mapNodeCurrentMetrics(List<?> columns) {
        NodeCurrentMetrics i = new NodeCurrentMetrics();
        i.setNodeId((String)columns.get(0));
        i.setNodeName((String)columns.get(1));
        i.setLastUpdated(columns.get(2).toString());
        i.setCurrentCpuLoad((Double)columns.get(3));
        i.setAvgCpuLoad((Double)columns.get(4));
        i.setCurrentRamTotal((Double)columns.get(5));
        i.setCurrentRamFree((Double)columns.get(6));
        i.setAvgRamLoad((Double)columns.get(7));
        i.setStorageTotal((Double)columns.get(8));
        i.setStorageFree((Double)columns.get(9));
        return i;
    }

    @Override
    public NodeCurrentMetrics getCurrentMetrics(String nodeId) {
        // The cache handle only serves to run SQL; setSchema on the query decides which table is
        // read.
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
                String.format("SELECT CONSISTENT_ID, NODE_NAME, LAST_UPDATED, CURRENT_CPU_LOAD, AVG_CPU_LOAD, CURRENT_RAM_TOTAL, CURRENT_RAM_FREE, AVG_RAM_LOAD, STORAGE_TOTAL, STORAGE_FREE from %s WHERE consistent_id=?", currentMetricsTable))
                .setArgs(nodeId)
                .setSchema(metricsSchema)
        )) {
            List<List<?>> results = cursor.getAll();
            // consistent_id is the primary key, so there is at most one row; none yields null.
            return (results == null || results.isEmpty()) ? null : mapNodeCurrentMetrics(results.get(0));
        }
    }
    
    @Override
    public void updateCurrentMetrics(String nodeId, NodeCurrentMetrics metrics) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // MERGE inserts or replaces the node's row by consistent_id; last_updated comes from the
        // database clock, not from the metrics object, and getAll runs the statement to
        // completion.
        cache.query(
            new SqlFieldsQuery(String.format("MERGE INTO %s (consistent_id, node_name, last_updated, current_cpu_load, avg_cpu_load, current_ram_total, current_ram_free, avg_ram_load, storage_total, storage_free) VALUES (?, ?, CURRENT_TIMESTAMP(), ?, ?, ?, ?, ?, ?, ?)", currentMetricsTable))
            .setArgs(nodeId, metrics.getNodeName(), metrics.getCurrentCpuLoad(), metrics.getAvgCpuLoad(), metrics.getCurrentRamTotal(), 
                metrics.getCurrentRamFree(), metrics.getAvgRamLoad(), metrics.getStorageTotal(), metrics.getStorageFree())
            .setSchema(metricsSchema)).getAll();
    }

    @Override
    public void addMetric(String nodeId, MetricType metricType, Double value) {
        String tableName = tableName(nodeId, metricType);

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // The first sample for this node and type creates its table; the DDL names the METRICS
        // schema itself, so this query needs no setSchema.
        if (!IgniteHelpers.tableExists(ignite, tableName, metricsSchema)) {
            cache.query(new SqlFieldsQuery(String.format(metricsTableDdl, tableName))).getAll();
        }

        cache.query(
                new SqlFieldsQuery(String.format("INSERT INTO %s (DT, VALUE) VALUES (CURRENT_TIMESTAMP(),?)", tableName))
                        .setArgs(value)
                        .setSchema(metricsSchema)).getAll();
    }

    /**
     * Column 0 is the bucket timestamp, column 1 the bucket's average.
     */
    private MetricsItem mapMetricsItem(List<?> columns) {
        MetricsItem i = new MetricsItem();
        i.setT(columns.get(0).toString());
        i.setV((Double)columns.get(1));
        return i;
    }

    @Override
    public List<MetricsItem> getMetrics(String nodeId, MetricType metricType, MetricScale scale, Integer n) {
        String tableName = tableName(nodeId, metricType);

        List<MetricsItem> items = new ArrayList<>();
        // the node's table is made by its first sample: none yet, no items (SQL keeps the name upper-cased)
        if (!IgniteHelpers.tableExists(ignite, tableName.toUpperCase(), metricsSchema)) {
            return items;
        }
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        // Bucket size by format: minutes by default, which covers any scale not tested below or
        // null; HOUR, DAY or MONTH cut the timestamp shorter.
        String dateFormat="yyyy-MM-dd HH:mm";
        if (scale == MetricScale.HOUR) {
            dateFormat="yyyy-MM-dd HH";
        }
        else if (scale == MetricScale.DAY) {
            dateFormat="yyyy-MM-dd";
        }
        else if (scale == MetricScale.MONTH) {
            dateFormat="yyyy-MM";
        }

        // The inner query formats each dt to its bucket string, averages per bucket and keeps the
        // n newest buckets; the outer query parses bucket strings back to timestamps. E.g. HOUR
        // with samples 10:05=2, 10:40=4, 11:10=6 and n=2 gives 11:00→6 then 10:00→3.
        String sql = String.format("SELECT PARSEDATETIME(T, '%s'),v FROM ( SELECT FORMATDATETIME(dt, '%s') AS t,AVG(VALUE) AS v FROM %s GROUP BY FORMATDATETIME(dt, '%s') ORDER BY 1 DESC LIMIT %d)",
        dateFormat, dateFormat, tableName, dateFormat, n);

        try (FieldsQueryCursor<List<?>> cursor = cache.query(
            new SqlFieldsQuery(sql)
                .setSchema(metricsSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            results.stream()
                .forEach(columns -> items.add(mapMetricsItem(columns)));
        }    

        // Buckets arrive newest first; reversing gives chronological order, so the example ends as
        // 10:00→3, 11:00→6.
        Collections.reverse(items);
        return items;
    }

    /*
    * @description Инициализация всех таблиц, необходимых для работы метрик
    **/
    @Override
    public void initTables() {

        //создание таблицы с последними метриками
        if (!IgniteHelpers.tableExists(ignite, currentMetricsTable, metricsSchema)) {
            log.info("Current metrics table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, currentMetricsTableDdl);
            log.info("Current metrics table creation done");
        }

        // Runs on every call so a CURRENT table lacking node_name gains it; on a table made by the
        // DDL above, IF NOT EXISTS makes it do nothing.
        IgniteHelpers.executeDdl(ignite, "ALTER TABLE " + metricsSchema + "." + currentMetricsTable + " ADD COLUMN IF NOT EXISTS node_name varchar;");
    }

    @Override
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     * Spring passes the shared Ignite instance through this single constructor.
     */
    public IgniteMetricsRepository(final Ignite ignite) {
        this.ignite = ignite;
    }
}
