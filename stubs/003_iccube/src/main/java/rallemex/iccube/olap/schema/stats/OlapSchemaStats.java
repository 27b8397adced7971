// Stand-in for the OLAP engine's OlapSchemaStats: the engine is not part of this build.
package rallemex.iccube.olap.schema.stats;

/**
 * The statistics of a loaded schema (memory of its cubes). A schema loaded by this build has no
 * cube (the engine building them is not part of this build): nothing in memory.
 */
public class OlapSchemaStats {

    private final String schemaName;

    public OlapSchemaStats(final String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * In bytes.
     */
    public long getTotalRamSize() {
        return 0;
    }

    public String print(final boolean summary) {
        return "schema [" + schemaName + "] : no cube in memory (the OLAP engine is not part of this build)";
    }
}
