/*
 * Reports on the Ignite cluster under v1/monitor: a snapshot listing the nodes' states, and metric
 * series for one node. Both handlers unpack the caller's JWT first. The metrics handler then
 * checks the node id against IgniteClusterService, and the type and scale strings against their
 * enums, before asking MetricsService for data.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.EnumUtils;
import org.apache.ignite.cluster.ClusterNode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.metrics.MetricsResponse;
import ru.bravania.damask.damask_sync_api.model.api.monitoring.ClusterState;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricScale;
import ru.bravania.damask.damask_sync_api.model.metrics.MetricType;
import ru.bravania.damask.damask_sync_api.service.IgniteClusterService;
import ru.bravania.damask.damask_sync_api.service.MetricsService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@Slf4j
@RestController
@CrossOrigin
@AllArgsConstructor
@RequestMapping("v1/monitor")
public class MonitorController {
    private final MetricsService metricsService;
    private final IgniteClusterService igniteClusterService;

    @CheckIgnite
    @RequestMapping(value = "state", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ClusterState> getClusterState(JwtAuthenticationToken principal) {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        ClusterState cs = new ClusterState();
        // The state is always the literal ALIVE. Only the node list varies, and it comes from the
        // cluster service.
        cs.setState("ALIVE");
        cs.setNodes(igniteClusterService.getAllNodesState());
        return ResponseEntity.ok(cs);
    }

    /**
     * type, scale and n are all required, so Spring rejects a request missing any of them before
     * this method runs. n is forwarded to the service with no range check here.
     */
    @CheckIgnite
    @RequestMapping(value = "metrics/{node_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MetricsResponse> getMetrics(@PathVariable("node_id") String nodeId,
                                                      @RequestParam(value = "type", required = true) String type,
                                                      @RequestParam(value = "scale", required = true) String scale,
                                                      @RequestParam(value = "n", required = true) Integer n,
                                                      JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());

        Optional<ClusterNode> clusterNode = igniteClusterService.getNodeByConsistentId(nodeId);
        // The checks run in a fixed order: unknown node (DME2601), then bad type (DME0030), then
        // bad scale (DME0031). A request that is wrong in several ways reports only the first
        // failure.
        if(clusterNode.isEmpty())
            throw new DamaskException(Message.DME2601, Language.en, nodeId);

        // The validity check ignores case, and the value is upper-cased before valueOf below. A
        // lower-case or mixed-case spelling of a constant is therefore accepted.
        if (!EnumUtils.isValidEnumIgnoreCase(MetricType.class, type))
            throw new DamaskException(Message.DME0030, Language.en, type);

        if (!EnumUtils.isValidEnumIgnoreCase(MetricScale.class, scale))
            throw new DamaskException(Message.DME0031, Language.en, scale);

        return ResponseEntity.ok(
                MetricsResponse
                        .builder()
                        .data(metricsService.getMetrics(nodeId, MetricType.valueOf(type.toUpperCase()), MetricScale.valueOf(scale.toUpperCase()), n))
                        .build()
        );
    }
}
