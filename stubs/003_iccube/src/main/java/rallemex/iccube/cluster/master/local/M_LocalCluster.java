// Stand-in for the OLAP engine's M_LocalCluster: the engine is not part of this build.
package rallemex.iccube.cluster.master.local;

import rallemex.iccube.cluster.node.engine.N_OlapEngine;
import rallemex.iccube.directories.OlapClusterConfiguration;

/**
 * The one-node cluster of this server.
 */
public class M_LocalCluster {

    private final OlapClusterConfiguration configuration;
    private final N_OlapEngine engine = new N_OlapEngine();

    public M_LocalCluster(final OlapClusterConfiguration configuration) {
        this.configuration = configuration;
    }

    public OlapClusterConfiguration getConfiguration() {
        return configuration;
    }

    public N_OlapEngine getEngine() {
        return engine;
    }
}
