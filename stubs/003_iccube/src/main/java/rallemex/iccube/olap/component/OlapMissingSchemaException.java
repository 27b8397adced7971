// Stand-in for the OLAP engine's OlapMissingSchemaException: the engine is not part of this build.
package rallemex.iccube.olap.component;

/**
 * The schema is not loaded (or not visible to the current role).
 */
public class OlapMissingSchemaException extends Exception {

    private final String schemaName;

    public OlapMissingSchemaException(final String schemaName) {
        super("missing schema [" + schemaName + "]");
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
