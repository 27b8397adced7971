package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

/**
 * Outcome of a schema (re)load as sent to the client; the constants have the names of the engine's
 * OlapSchemaLoadStatus, the two are converted by name.
 */
public enum GwtSchemaLoadStatus {
    NOP,
    LOADED,
    LOAD_ERROR,
    UNLOADED,
    INCREMENTAL_LOADED,
    INCREMENTAL_LOAD_ERROR,
    INCREMENTAL_LOAD_DEACTIVATED,
    PARTITIONS_LOADED,
    PARTITIONS_LOAD_ERROR,
    PARTITIONS_LOAD_FAILED,
    PARTITIONS_UNLOADED,
    WAITING_LOADING_CANCELLED,
    DUPLICATED_LOADING_CANCELLED;

    /**
     * True when the (re)load went through, the schema being loaded afterwards.
     */
    public boolean isLoaded() {
        return this == LOADED || this == INCREMENTAL_LOADED || this == PARTITIONS_LOADED || this == PARTITIONS_UNLOADED;
    }
}
