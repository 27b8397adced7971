/*
 * Carries one node's monitoring snapshot: its ids, online flag, an UptimeInterval, current and
 * average CPU and RAM loads, and free storage. The fields are boxed so that a missing reading can
 * stay null, and null fields are left out of the JSON.
 */
package ru.bravania.damask.damask_sync_api.model.api.monitoring;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class NodeState {
    protected String nodeId;
    protected String nodeName;
    protected Boolean online;
    protected UptimeInterval uptime;
    protected Double currentCpuLoad;
    protected Double avgCpuLoad;
    protected Double currentRamLoad;
    protected Double avgRamLoad;
    protected Double storageFree;
}
