/*
 * Aggregate counters for one task group, serialized to JSON with snake_case keys and null fields
 * left out; Lombok generates the accessors, both constructors and a builder.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ProfilerTaskGroupStats {

    protected Long tasksTotal;

    /**
     * Serialized as a JSON object whose keys are these strings and whose values are counts.
     */
    protected Map<String, Long> tasksInStates;

    protected Long rowsTotal;

    protected Long rowsProcessed;

}
