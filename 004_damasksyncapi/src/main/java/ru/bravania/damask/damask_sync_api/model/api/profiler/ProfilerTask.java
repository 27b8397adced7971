/*
 * Serialisable record of one profiling task over a table, holding its mode, row counts, last keys
 * and row number, state with change time, last error and worker with obtain time.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Null fields are omitted on write, so a partly built task emits only the fields that were set,
 * named in snake_case, for example task_group_id.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProfilerTask {
    protected String id;
    protected String taskGroupId;
    protected ProfilerTaskMode mode;
    protected String tableName;
    protected String tableId;
    protected Long rowsTotal;
    protected Long rowsProcessed;
    protected Map<String, Object> lastKeys;
    protected Long lastRownum;
    protected ProfilerTaskState state;
    protected LocalDateTime stateChangedAt;
    protected String lastError;
    protected LocalDateTime lastErrorAt;
    /**
     * workerId and obtainedAt are nullable and are dropped from JSON while unset.
     */
    protected String workerId;
    protected LocalDateTime obtainedAt;
}
