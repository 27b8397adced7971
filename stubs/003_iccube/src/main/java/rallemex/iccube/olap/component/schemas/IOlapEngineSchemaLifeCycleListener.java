// Stand-in for the OLAP engine's IOlapEngineSchemaLifeCycleListener: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaIncrLoadInfo;
import rallemex.iccube.olap.schema.OlapSchemaLoadPartitionsInfo;
import rallemex.iccube.olap.schema.OlapSchemaUnloadPartitionsInfo;
import rallemex.iccube.olap.eval.script.OlapScriptInformation;

public interface IOlapEngineSchemaLifeCycleListener {

    void onSchemaStartedPhaseI(OlapEngineRequestContext context, OlapSchema schema, String command);

    void onSchemaStartedPhaseII(OlapEngineRequestContext context, OlapSchema schema, String command);

    void onSchemaLoadedDone(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaLoaded(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaLoadedOnError(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaLoadedOnErrorCleanup(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaIncrLoaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaIncrLoadInfo incrLoadInfo);

    void onSchemaIncrLoadedOnError(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaScriptStatementApplied(OlapEngineRequestContext context, OlapSchema schema, OlapScriptInformation information);

    void onSchemaUnloaded(OlapEngineRequestContext context, OlapSchema schema);

    void onSchemaPartitionsUnloaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaUnloadPartitionsInfo unloadPartitionsInfo);

    void onSchemaPartitionsLoaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaLoadPartitionsInfo loadPartitionsInfo);

    void onSchemaPartitionsLoadError(OlapEngineRequestContext context, OlapSchema schema);
}
