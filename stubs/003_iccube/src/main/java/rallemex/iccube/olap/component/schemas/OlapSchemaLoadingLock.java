// Stand-in for the OLAP engine's OlapSchemaLoadingLock: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import rallemex.iccube.olap.schema.OlapSchemaInformation;

/**
 * Marks a schema (definition file) as loading; status 0 when acquired, 1 when another request
 * is already loading the same schema.
 */
public class OlapSchemaLoadingLock {

    private final OlapSchemaInformation schemaInformation;
    private final int status;

    public OlapSchemaLoadingLock(final OlapSchemaInformation schemaInformation, final int status) {
        this.schemaInformation = schemaInformation;
        this.status = status;
    }

    public OlapSchemaInformation getSchemaInformation() {
        return schemaInformation;
    }

    public int getStatus() {
        return status;
    }
}
