/*
 * Bridges the OLAP engine's schema life-cycle callbacks to the scheduler. Only onSchemaLoaded does
 * anything, passing the loaded schema on to the shared IcCubeSchedulerGuts. Every other callback,
 * including incremental loads, load errors, unloads and partition changes, has an empty body.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.schemas.IOlapEngineSchemaLifeCycleListener;
import rallemex.iccube.olap.eval.script.OlapScriptInformation;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaIncrLoadInfo;
import rallemex.iccube.olap.schema.OlapSchemaLoadPartitionsInfo;
import rallemex.iccube.olap.schema.OlapSchemaUnloadPartitionsInfo;

public class IcCubeSchedulerSchemaLifeCycleListener implements IOlapEngineSchemaLifeCycleListener {
   /**
    * Receives the loaded schemas; this listener keeps no state of its own, so whatever the
    * scheduler does after a load happens in this object.
    */
   private final IcCubeSchedulerGuts guts;

   public IcCubeSchedulerSchemaLifeCycleListener(IcCubeSchedulerGuts guts) {
      this.guts = guts;
   }

   /**
    * Schema start phases are not acted on; the scheduler is told of a schema only once it has
    * finished loading.
    */
   @Override
   public void onSchemaStartedPhaseI(OlapEngineRequestContext context, OlapSchema schema, String command) {
   }

   @Override
   public void onSchemaStartedPhaseII(OlapEngineRequestContext context, OlapSchema schema, String command) {
   }

   @Override
   public void onSchemaLoadedDone(OlapEngineRequestContext context, OlapSchema schema) {
   }

   @Override
   public void onSchemaLoaded(OlapEngineRequestContext context, OlapSchema schema) {
      // A full load is the only event forwarded; an incremental load, reported through
      // onSchemaIncrLoaded below, is not.
      guts.onSchemaLoaded(schema);
   }

   @Override
   public void onSchemaLoadedOnError(OlapEngineRequestContext context, OlapSchema schema) {
   }

   @Override
   public void onSchemaLoadedOnErrorCleanup(OlapEngineRequestContext context, OlapSchema schema) {
   }

   @Override
   public void onSchemaIncrLoaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaIncrLoadInfo incrLoadInfo) {
   }

   @Override
   public void onSchemaIncrLoadedOnError(OlapEngineRequestContext context, OlapSchema schema) {
   }

   @Override
   public void onSchemaScriptStatementApplied(OlapEngineRequestContext context, OlapSchema schema, OlapScriptInformation information) {
   }

   /**
    * Unloads are not forwarded, so the guts is not told when a schema goes away.
    */
   @Override
   public void onSchemaUnloaded(OlapEngineRequestContext context, OlapSchema schema) {
   }

   @Override
   public void onSchemaPartitionsUnloaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaUnloadPartitionsInfo unloadPartitionsInfo) {
   }

   @Override
   public void onSchemaPartitionsLoaded(OlapEngineRequestContext context, OlapSchema schema, OlapSchemaLoadPartitionsInfo loadPartitionsInfo) {
   }

   @Override
   public void onSchemaPartitionsLoadError(OlapEngineRequestContext context, OlapSchema schema) {
   }
}
