/*
 * Passes metrics between producers and IMetricsRepository without changing them. Samples go in
 * through addMetric and come back as series through getMetrics, while updateCurrentMetrics and
 * getCurrentMetrics write and read one snapshot per node id.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.api.metrics.MetricsItem;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricScale;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricType;
import ru.bravania.damask.damask_sync_api.model.metrics.NodeCurrentMetrics;
import ru.bravania.damask.damask_sync_api.repository.IMetricsRepository;

@Service
@AllArgsConstructor
@Slf4j
public class MetricsService {

    private final IMetricsRepository metricsRepository;


    public void addMetric(final String nodeId, final MetricType metricType, final Double value) {
        this.metricsRepository.addMetric(nodeId, metricType, value);
    }

    /**
     * The arguments reach the repository unchanged, and the repository decides which samples scale
     * and n select.
     */
    public List<MetricsItem> getMetrics(final String nodeId, final MetricType metricType, final MetricScale scale, final Integer n) {
        return this.metricsRepository.getMetrics(nodeId, metricType, scale, n);
    }

    /**
     * MetricsCollectorService calls this every second with the node's consistent id.
     */
    public void updateCurrentMetrics(final String nodeId, final NodeCurrentMetrics metrics){
        metricsRepository.updateCurrentMetrics(nodeId, metrics);
    }

    public NodeCurrentMetrics getCurrentMetrics(final String nodeId){
        return metricsRepository.getCurrentMetrics(nodeId);
    }

}
