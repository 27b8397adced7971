/*
 * Manages the Ignite cluster and its database schema. On startup it logs the cluster nodes and
 * calls checkMigrateDb, which compares the version stored in the DAMASK SETTINGS table with the
 * entry marked actual in the bundled config/versions.json. When they differ, it runs the matching
 * migration script one statement at a time. initDb runs the actual version's init script on a
 * cluster that has no stored version, then publishes an event. Both paths share the version cached
 * by getDbSchemaVersion, and the class also activates the cluster and builds per-node state from
 * Ignite, repository and MetricsService data.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.ignite.Ignite;
import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.cluster.ClusterState;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.event.DamaskEventPublisher;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.config.DbSchemaMigration;
import ru.bravania.damask.damask_sync_api.model.api.config.DbSchemaVersion;
import ru.bravania.damask.damask_sync_api.model.api.monitoring.NodeState;
import ru.bravania.damask.damask_sync_api.model.api.monitoring.UptimeInterval;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.metrics.NodeCurrentMetrics;
import ru.bravania.damask.damask_sync_api.repository.IClusterRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Service
@RequiredArgsConstructor
@Slf4j
public class IgniteClusterService {

    private final Ignite ignite;
    private final IClusterRepository clusterRepository;

    private final MetricsService metricsService;

    private final DamaskEventPublisher damaskEventPublisher;

    /**
     * Cache used by getDbSchemaVersion; it stays null until a version is read, and nothing in this
     * class resets it after a migration or init.
     */
    private String dbSchemaVersion;

    public void checkMigrateDb() throws IOException, DamaskException {

        String currentDbSchemaVersion = null;
        // Any Throwable from reading the version is swallowed and leaves null, which the next
        // check treats as nothing to migrate.
        try {
            // get current version
            currentDbSchemaVersion = getDbSchemaVersion();
        } catch (Throwable e) {

        }

        // Null means the cluster is INACTIVE, the settings table is absent, the repository
        // returned null, or the read failed; a fresh schema is created through initDb instead.
        if (currentDbSchemaVersion == null) {
            return;
        }

        try (final InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("config/versions.json")) {
            ObjectMapper mapper = new ObjectMapper();

            List<DbSchemaVersion> dbSchemaVersions = mapper.readValue(in, new TypeReference<>() {
            });

            // Only the first entry flagged actual counts; with none flagged, or with no version on
            // it, the method returns without migrating.
            DbSchemaVersion actualVersion = dbSchemaVersions.stream().filter(x -> x.getActual()).findFirst().orElse(null);
            if (actualVersion == null || actualVersion.getVersion() == null)
                return;

            if (!actualVersion.getVersion().equals(currentDbSchemaVersion)) {
                log.info("New database schema version found, checking migration option from  " + currentDbSchemaVersion + " to " + actualVersion.getVersion() + "...");

                // Copied into an effectively final local so the lambda below can capture it.
                String finalCurrentDbSchemaVersion = currentDbSchemaVersion;
                // Only a direct migration whose versionFrom equals the stored version is used, and
                // there is no chaining: from stored version A, with only a B to C migration
                // listed, nothing runs.
                DbSchemaMigration migration = actualVersion.getMigrations().stream().filter(x -> x.getVersionFrom().equals(finalCurrentDbSchemaVersion)).findFirst().orElse(null);
                if (migration != null && migration.getMigrationScript() != null && !migration.getMigrationScript().isEmpty()) {
                    log.info("Migrating database schema from version " + currentDbSchemaVersion + " to " + actualVersion.getVersion());

                    try (final InputStream ins = Thread.currentThread().getContextClassLoader().getResourceAsStream(migration.getMigrationScript())) {
                        String scriptContents = new String(ins.readAllBytes(), StandardCharsets.UTF_8);
                        // split into statements after each ';' at a line end
                        String[] queries = scriptContents.split("((?<=;\\r?\\n))");

                        // The lookbehind split keeps each ';' and its line break in the preceding
                        // piece, so "X;\nY;\n" yields two statements; pieces without ';', such as
                        // trailing blank text, are skipped.
                        for (int i = 0; i < queries.length; i++) {
                            if (queries[i].contains(";")) {
                                IgniteHelpers.executeDdl(ignite, queries[i]);
                            }
                        }
                    }

                    // Logged only when a script actually ran; a version change with no matching
                    // migration leaves the schema as it is and logs nothing further.
                    log.info("Database migration done");
                }


            }

        }
    }

    public void initDb() throws IOException, DamaskException {

        String currentDbSchemaVersion = null;
        // Failures are swallowed here too, so an unreadable version is treated as no schema and
        // initialisation proceeds.
        try {
            // get current version
            currentDbSchemaVersion = getDbSchemaVersion();
        } catch (Throwable e) {

        }
        // A stored version means the schema already exists, so initialisation is refused with
        // DME0039.
        if (currentDbSchemaVersion != null) {
            throw new DamaskException(Message.DME0039, Language.en);
        }

        try (final InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("config/versions.json")) {
            ObjectMapper mapper = new ObjectMapper();

            List<DbSchemaVersion> dbSchemaVersions = mapper.readValue(in, new TypeReference<>() {
            });

            DbSchemaVersion actualVersion = dbSchemaVersions.stream().filter(x -> x.getActual()).findFirst().orElse(null);
            // With no entry marked actual, no script runs and no event is published.
            if (actualVersion != null) {

                // The init script path comes from the actual entry, and the script is split and
                // executed the same way as a migration script.
                try (final InputStream ins = Thread.currentThread().getContextClassLoader().getResourceAsStream(actualVersion.getInitScript())) {
                    String scriptContents = new String(ins.readAllBytes(), StandardCharsets.UTF_8);
                    // split into statements after each ';' at a line end
                    String[] queries = scriptContents.split("((?<=;\\r?\\n))");

                    for (int i = 0; i < queries.length; i++) {
                        if (queries[i].contains(";")) {
                            IgniteHelpers.executeDdl(ignite, queries[i]);
                        }
                    }
                }
                // The repositories create their own tables now that the schema exists.
                damaskEventPublisher.publish();

            }

        }
    }

    /**
     * Returns the cached value when present; otherwise it reads the repository only if the cluster
     * is not INACTIVE and the DAMASK SETTINGS table exists. A null result is not cached, so later
     * calls query again.
     */
    public String getDbSchemaVersion() {
        if (dbSchemaVersion != null)
            return dbSchemaVersion;

        if (ignite.cluster().state() != ClusterState.INACTIVE && IgniteHelpers.tableExists(ignite, "SETTINGS", "DAMASK")) {

            dbSchemaVersion = clusterRepository.getDbSchemaVersion();
        }
        return dbSchemaVersion;
    }

    public boolean isClusterActivated() {
        return ignite.cluster().state() == ClusterState.ACTIVE;
    }

    /**
     * Only an INACTIVE cluster is switched to ACTIVE; ACTIVE raises DME0035 and ACTIVE_READ_ONLY
     * raises DME0036.
     */
    public void activateCluster() throws DamaskException {
        if (ignite.cluster().state() == ClusterState.INACTIVE) {
            ignite.cluster().state(ClusterState.ACTIVE);

        } else if (ignite.cluster().state() == ClusterState.ACTIVE) {
            throw new DamaskException(Message.DME0035, Language.en);
        } else if (ignite.cluster().state() == ClusterState.ACTIVE_READ_ONLY) {
            throw new DamaskException(Message.DME0036, Language.en);
        }

    }

    /**
     * Matches on the string form of each node's consistent id, so the caller must pass that exact
     * string; returns empty when no node in the current topology matches.
     */
    public Optional<ClusterNode> getNodeByConsistentId(String consistentId) {
        return ignite.cluster().nodes().stream().filter(x -> x.consistentId().toString().equals(consistentId)).findFirst();
    }

    public List<NodeState> getAllNodesState() {
        List<NodeState> res = new ArrayList<>();
        // Online flags are keyed by the consistent id string; a node missing from this map is
        // reported offline.
        var nodesOnline = clusterRepository.getNodesOnlineState();

        ignite.cluster().nodes().stream().forEach(x -> {
            NodeState ns = new NodeState();
            ns.setNodeId(x.consistentId().toString());
            ns.setOnline(nodesOnline.getOrDefault(x.consistentId().toString(), false));
            ns.setUptime(new UptimeInterval(x.metrics().getUpTime()));
            // Metrics are looked up by the same id; when there are none, the node keeps only its
            // id, online flag and uptime.
            NodeCurrentMetrics m = metricsService.getCurrentMetrics(ns.getNodeId());
            if (m != null) {
                ns.setNodeName(m.getNodeName());
                ns.setAvgCpuLoad(m.getAvgCpuLoad());
                ns.setCurrentCpuLoad(m.getCurrentCpuLoad());
                // The used share of RAM in percent: 2 GB free of 8 GB total gives 2/8*100 = 25, so
                // the load is 75.
                double percentage = m.getCurrentRamFree() / m.getCurrentRamTotal() * 100.0;
                percentage = 100 - percentage;
                ns.setCurrentRamLoad(percentage);
                ns.setAvgRamLoad(m.getAvgRamLoad());
                // Set to the free share of storage in percent, so 100 free of 400 total gives 25.
                ns.setStorageFree(m.getStorageFree() / m.getStorageTotal() * 100.0);
            }
            res.add(ns);
        });

        return res;
    }

    @PostConstruct
    @SneakyThrows
    void init() {
        ignite.cluster().nodes().stream().forEach(x -> log.info(x.toString()));

        checkMigrateDb();

    }

}
