// Stand-in for the OLAP engine's OlapSchemaDataUpdate: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public class OlapSchemaDataUpdate {

    public final long schemaLastRefreshTimestamp;
    public final long schemaLastDataUpdateTimestamp;

    public OlapSchemaDataUpdate(final long schemaLastRefreshTimestamp, final long schemaLastDataUpdateTimestamp) {
        this.schemaLastRefreshTimestamp = schemaLastRefreshTimestamp;
        this.schemaLastDataUpdateTimestamp = schemaLastDataUpdateTimestamp;
    }
}
