// Stand-in for the OLAP engine's IOlapEngineSchemaDataUpdatedListener: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

public interface IOlapEngineSchemaDataUpdatedListener {

    void onSchemaDataUpdated(String schema);
}
