// Stand-in for the OLAP engine's OlapSchemaLoadingToken: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

/**
 * One of the permits that bound the number of schemas loading at the same time.
 */
public class OlapSchemaLoadingToken {

    private final String schema;
    private final long acquiredMS = System.currentTimeMillis();

    public OlapSchemaLoadingToken(final String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    public long getAcquiredMS() {
        return acquiredMS;
    }
}
