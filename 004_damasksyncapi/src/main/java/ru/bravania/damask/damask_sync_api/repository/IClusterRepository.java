/*
 * Read-only contract for cluster status: an online flag per node, keyed by string, and a database
 * schema version string.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.Map;

public interface IClusterRepository {

    Map<String, Boolean> getNodesOnlineState();

    String getDbSchemaVersion();
}
