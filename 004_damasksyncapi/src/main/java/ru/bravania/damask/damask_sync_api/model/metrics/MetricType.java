/*
 * Three resource kinds a metric measures: processor, memory and disk.
 */
package ru.bravania.damask.damask_sync_api.model.metrics;

public enum MetricType {
    CPU, RAM, DISK
}
