/*
 * Time scales ordered finest to coarsest, MINUTE through MONTH, which sets ordinal().
 */
package ru.bravania.damask.damask_sync_api.model.metrics;

public enum MetricScale {
    MINUTE, HOUR, DAY, MONTH
}
