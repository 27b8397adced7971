/*
 * Reports a cluster's state as a string plus one NodeState per node. It is serialized with
 * snake_case keys and null fields omitted, and can be filled through the builder or the setters.
 */
package ru.bravania.damask.damask_sync_api.model.api.monitoring;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ClusterState {
    protected String state;
    List<NodeState> nodes;
}
