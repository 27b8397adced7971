/*
 * Lists the five states a profiler task can take.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

public enum ProfilerTaskState {
    NOT_STARTED,
    PROCESSING,
    FINISHED,
    ERROR,
    STALLED
}
