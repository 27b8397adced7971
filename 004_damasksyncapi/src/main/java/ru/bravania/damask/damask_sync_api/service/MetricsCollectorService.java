/*
 * Samples host load for the local Ignite node on two schedules and hands the figures to
 * MetricsService, keyed by the node's consistent id. Every minute, pushMetrics records RAM, CPU
 * and disk usage as percentages. Every second, updateCurrentMetrics sends a snapshot of raw totals
 * and free amounts. Disk figures come from the file store that holds the cache work directory, and
 * failures there are logged rather than thrown.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.ignite.Ignite;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.aspect.SkipCallToIgniteIfInactive;
import ru.bravania.damask.damask_sync_api.config.CacheConfig;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricType;
import ru.bravania.damask.damask_sync_api.model.metrics.NodeCurrentMetrics;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;

@Service
@AllArgsConstructor
@Slf4j
public class MetricsCollectorService {

    private final Ignite ignite;
    private final MetricsService metricsService;
    private final CacheConfig cacheConfig;

    @Scheduled(fixedRate = 60 * 1000)
    @SkipCallToIgniteIfInactive
    public void pushMetrics(){
        // The com.sun.management cast exposes physical memory sizes, which the
        // java.lang.management interface lacks.
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        final String nodeId = ignite.cluster().localNode().consistentId().toString();

        // RAM %
        double percentage = ((double)bean.getFreePhysicalMemorySize() / (double)bean.getTotalPhysicalMemorySize());
        // Used percentage is 100 minus the free share. For example, 4 GB free of 16 GB gives 25,
        // so 75 is stored.
        percentage = 100 * percentage;
        percentage = 100 - percentage;
        metricsService.addMetric(nodeId, MetricType.RAM, percentage);

        // CPU %
        double processorsCount = bean.getAvailableProcessors();
        double cpuLoad = bean.getSystemLoadAverage();
        // Load average per core as a fraction. For example, a load of 2.0 on 8 cores gives 0.25,
        // so 25 is stored.
        cpuLoad = cpuLoad / processorsCount;
        double cpuLoadPercent = cpuLoad * 100;
        log.info("CPU Load: " + String.format("%,.10f", cpuLoad));
        log.info("CPU load to store: " + cpuLoadPercent);
        metricsService.addMetric(nodeId, MetricType.CPU, cpuLoadPercent);

        // Disk %
        try {
            final FileStore fs = Files.getFileStore(Paths.get(cacheConfig.getWorkDirectory()));
            final double totalSpace = fs.getTotalSpace();
            final double usableSpace = fs.getUsableSpace();
            // Usable space counts as free. For example, 30 of 120 GB usable stores 75.
            double diskPercentage = usableSpace / totalSpace;
            diskPercentage = 100 * diskPercentage;
            diskPercentage = 100 - diskPercentage;
            metricsService.addMetric(nodeId, MetricType.DISK, diskPercentage);
        } catch (Exception e){
            // The RAM and CPU samples are already stored by this point, so a disk failure loses
            // only this minute's disk sample.
            log.error("Exception occured: " + e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    @Scheduled(fixedRate = 1000)
    @SkipCallToIgniteIfInactive
    public void updateCurrentMetrics(){
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        final String nodeId = ignite.cluster().localNode().consistentId().toString();

        // CPU %
        double cpuLoad = bean.getSystemCpuLoad() * 100;
        // Load average divided by core count, as in the per-minute sample; a negative value is
        // clamped to 0 below.
        double avgCpuLoad = bean.getSystemLoadAverage() / bean.getAvailableProcessors() * 100;
        // Only the file store lookup and the write sit inside the try. A failure skips this
        // second's snapshot update.
        try {
            final FileStore fs = Files.getFileStore(Paths.get(cacheConfig.getWorkDirectory()));
            // RAM and storage are sent as raw totals and free amounts rather than percentages.
            // avgRamLoad is always 0.0, and storageFree uses usable space, as in pushMetrics.
            metricsService.updateCurrentMetrics(nodeId, NodeCurrentMetrics.builder()
                    .nodeName(cacheConfig.getInstanceName())
                    .currentCpuLoad(cpuLoad)
                    .avgCpuLoad(avgCpuLoad >= 0 ? avgCpuLoad : 0)
                    .currentRamTotal((double) bean.getTotalPhysicalMemorySize())
                    .currentRamFree((double) bean.getFreePhysicalMemorySize())
                    .avgRamLoad(0.0)
                    .storageTotal((double) fs.getTotalSpace())
                    .storageFree((double) fs.getUsableSpace())
                    .build());
        } catch (Exception e){
            log.error("Exception occured: " + e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }

    }

}
