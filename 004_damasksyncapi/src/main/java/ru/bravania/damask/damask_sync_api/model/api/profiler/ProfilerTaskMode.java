package ru.bravania.damask.damask_sync_api.model.api.profiler;

public enum ProfilerTaskMode {
    SEQUENTIAL, // one task is running at a time
    PARALLEL, // many tasks are running at a time
    /**
     * Has no comment of its own, unlike the two modes above it.
     */
    COLUMN_UPDATE
}
