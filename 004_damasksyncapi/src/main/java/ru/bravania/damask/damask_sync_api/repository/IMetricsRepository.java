/*
 * Declares metric storage per node. It appends single typed values to a series and reads that
 * series back at a chosen scale with a limit. It also keeps a separate current-metrics snapshot
 * for each node that can be replaced and read.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.List;

import ru.bravania.damask.damask_sync_api.model.api.metrics.MetricsItem;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricScale;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricType;
import ru.bravania.damask.damask_sync_api.model.metrics.NodeCurrentMetrics;

public interface IMetricsRepository {
    void addMetric(String nodeId, MetricType metricType, Double value);

    /**
     * Reads the series for one node and metric type; MetricScale and an Integer limit shape how
     * many items come back and at what granularity.
     */
    List<MetricsItem> getMetrics(String nodeId, MetricType metricType, MetricScale metricScale, Integer limit);

    /**
     * The current snapshot is replaced as a whole NodeCurrentMetrics object, apart from the series
     * that addMetric appends to.
     */
    void updateCurrentMetrics(String nodeId, NodeCurrentMetrics currentMetrics);

    NodeCurrentMetrics getCurrentMetrics(String nodeId);
}
