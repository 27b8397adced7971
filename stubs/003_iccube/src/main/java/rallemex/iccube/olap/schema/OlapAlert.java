// Stand-in for the OLAP engine's OlapAlert: the engine is not part of this build.
package rallemex.iccube.olap.schema;

import org.jetbrains.annotations.Nullable;

/**
 * An alert: an MDX (boolean) expression evaluated on a cube.
 */
public class OlapAlert {

    private final String name;
    private final String statement;
    @Nullable
    private final String cubeName;

    public OlapAlert(final String name, final String statement, @Nullable final String cubeName) {
        this.name = name;
        this.statement = statement;
        this.cubeName = cubeName;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getCubeName() {
        return cubeName;
    }

    /**
     * The MDX evaluated.
     */
    public String createStatement() {
        return statement;
    }
}
