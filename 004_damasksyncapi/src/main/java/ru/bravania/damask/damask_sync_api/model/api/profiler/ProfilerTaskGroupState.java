package ru.bravania.damask.damask_sync_api.model.api.profiler;

/**
 * Статус группы задач
 */
public enum ProfilerTaskGroupState {
    /** Не начата */
    NOT_STARTED,

    /** В процессе */
    PROCESSING,

    /** Завершена */
    FINISHED;
}
