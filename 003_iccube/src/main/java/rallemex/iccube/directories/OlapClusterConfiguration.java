package rallemex.iccube.directories;

/**
 * Whether the server runs as a node of a cluster (shared directories are then locked).
 */
public class OlapClusterConfiguration {

    private final boolean active;

    public OlapClusterConfiguration(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
