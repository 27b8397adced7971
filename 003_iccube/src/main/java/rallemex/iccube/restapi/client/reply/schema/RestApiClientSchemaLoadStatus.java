/*
 * Load outcomes that a schema lifecycle reply can report; the trailing numbers follow each
 * constant's ordinal, so inserting or reordering constants shifts them.
 */
package rallemex.iccube.restapi.client.reply.schema;

public enum RestApiClientSchemaLoadStatus {
    NOP,                // 0
    UNLOADED,                // 1
    LOADED,                // 2
    DUPLICATED_LOADING_CANCELLED,        // 3
    WAITING_LOADING_CANCELLED,        // 4
    LOAD_ERROR,                // 5
    INCREMENTAL_LOADED, // 6
    INCREMENTAL_LOAD_DEACTIVATED,    // 7
    INCREMENTAL_LOAD_ERROR, // 8
    PARTITIONS_UNLOADED, // 9
    PARTITIONS_LOADED, // 10
    PARTITIONS_LOAD_FAILED, // 11
    PARTITIONS_LOAD_ERROR // 12
}
