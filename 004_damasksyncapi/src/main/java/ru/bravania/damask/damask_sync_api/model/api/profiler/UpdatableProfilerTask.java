/*
 * Holds the task fields that an update may carry. Because null fields are left out of the JSON,
 * any field not set is absent from the body. Keys use snake_case.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
public class UpdatableProfilerTask {
    protected Long rowsProcessed;
    /**
     * Values are typed as Object, so Jackson maps each one to its own default Java type.
     */
    protected Map<String, Object> lastKeys;
    protected Long lastRownum;
    protected String state;

    protected String lastError;
}
