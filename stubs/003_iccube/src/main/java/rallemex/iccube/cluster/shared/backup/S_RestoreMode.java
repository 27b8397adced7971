// Stand-in for the OLAP engine's S_RestoreMode: the engine is not part of this build.
package rallemex.iccube.cluster.shared.backup;

public enum S_RestoreMode {
    FULL,
    INITIAL_LOAD;

    public static S_RestoreMode defaultMode() {
        return FULL;
    }
}
