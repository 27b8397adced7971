// Stand-in for the OLAP engine's OlapSchemaLoadStatus: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

public enum OlapSchemaLoadStatus {
    NOP(false),
    LOADED(false),
    LOAD_ERROR(true),
    UNLOADED(false),
    INCREMENTAL_LOADED(false),
    INCREMENTAL_LOAD_ERROR(true),
    INCREMENTAL_LOAD_DEACTIVATED(true),
    PARTITIONS_LOADED(false),
    PARTITIONS_LOAD_ERROR(true),
    PARTITIONS_LOAD_FAILED(true),
    PARTITIONS_UNLOADED(false),
    WAITING_LOADING_CANCELLED(true),
    DUPLICATED_LOADING_CANCELLED(true);

    private final boolean error;

    OlapSchemaLoadStatus(final boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Post-processing (members, statistics, MDX result cache) follows a (re)load that went through.
     */
    public boolean canStartMembersPostProcessing() {
        return this == LOADED || this == INCREMENTAL_LOADED || this == PARTITIONS_LOADED;
    }

    public boolean canStartSchemaStatsProcessing() {
        return canStartMembersPostProcessing() || this == PARTITIONS_UNLOADED;
    }

    public boolean canStartMdxResultCacheProcessing() {
        return canStartMembersPostProcessing();
    }
}
