/*
 * Lists the task group kinds; TOKENIZE_DATABASE is the only one.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

public enum ProfilerTaskGroupType {
    TOKENIZE_DATABASE
}
