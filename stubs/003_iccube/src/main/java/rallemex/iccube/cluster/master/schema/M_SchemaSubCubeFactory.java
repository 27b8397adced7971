// Stand-in for the OLAP engine's M_SchemaSubCubeFactory: the engine is not part of this build.
package rallemex.iccube.cluster.master.schema;

import java.util.Set;

public final class M_SchemaSubCubeFactory {

    /**
     * Set at server start from the configuration.
     */
    public static volatile boolean NON_MAPPED_PERMISSIONS_ACTIVATED = true;

    private M_SchemaSubCubeFactory() {
    }
}
