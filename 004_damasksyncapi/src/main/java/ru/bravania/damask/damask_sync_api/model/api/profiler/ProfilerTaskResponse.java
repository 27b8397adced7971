/*
 * A profiler task extended with its related table, schema, task group and project for API
 * responses. The copy constructor fills only the inherited task fields from an existing task. The
 * four related objects stay null until they are set through the Lombok setters. JSON keys use
 * snake_case.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ProfilerTaskResponse extends ProfilerTask {

    protected ProfilerTableResponse table;

    protected ProfilerSchema schema;

    protected ProfilerTaskGroup taskGroup;

    protected ProfilerProject project;

    public ProfilerTaskResponse(ProfilerTask original) {
        this.id = original.id;
        this.taskGroupId = original.taskGroupId;
        this.tableName = original.tableName;
        this.tableId = original.tableId;
        this.rowsTotal = original.rowsTotal;
        this.rowsProcessed = original.rowsProcessed;
        // Copies the map so that later changes to either task's keys leave the other unchanged;
        // the HashMap copy constructor throws NullPointerException if the source lastKeys is null.
        this.lastKeys = new HashMap<>(original.lastKeys);
        this.lastRownum = original.lastRownum;
        this.state = original.state;
        this.stateChangedAt = original.stateChangedAt;
        this.lastError = original.lastError;
        this.lastErrorAt = original.lastErrorAt;
        this.workerId = original.workerId;
        this.obtainedAt = original.obtainedAt;
        this.mode = original.mode;
    }
}
