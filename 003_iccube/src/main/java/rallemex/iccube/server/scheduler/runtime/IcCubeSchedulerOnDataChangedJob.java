/*
 * Job that runs its runnable in response to data updates of one schema instead of on a clock. The
 * constructor reads the schema name from the job definition, fails when it is null, and registers
 * a listener for the runnable's tenant on the engine. Each matching update then schedules the
 * runnable on the executor after the trigger's delay and stores the resulting future. cancel sets
 * the cancelled flag, unregisters the listener and cancels the stored future; the flag also makes
 * isDone true, since this job has no end of its own.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.schemas.IOlapEngineSchemaDataUpdatedListener;
import rallemex.iccube.olap.executor.OlapScheduledThreadPoolExecutorService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
public class IcCubeSchedulerOnDataChangedJob extends IcCubeSchedulerJob {
   private final OlapEngineComponent olapEngine;
   private final OlapScheduledThreadPoolExecutorService executorService;
   private final IcCubeSchedulerOnDataChangedTriggerDefinition trigger;
   private final IcCubeSchedulerJobRunnable job;
   private final IOlapEngineSchemaDataUpdatedListener schemaListener;
   /**
    * Latest run scheduled by onDataChanged. Each new run replaces it, so cancel and isBoundTo only
    * see the most recent one.
    */
   private final AtomicReference<ScheduledFuture<?>> future = new AtomicReference<>();
   /**
    * Checked at the start of onDataChanged, so updates delivered after cancel schedule nothing.
    */
   private volatile boolean cancelled;

   public IcCubeSchedulerOnDataChangedJob(IcCubeSchedulerKind kind,
                                          OlapEngineComponent olapEngine,
                                          OlapScheduledThreadPoolExecutorService executorService,
                                          IcCubeSchedulerOnDataChangedTriggerDefinition trigger,
                                          IcCubeSchedulerJobRunnable job) {
      super(kind);
      this.olapEngine = olapEngine;
      this.executorService = executorService;
      this.trigger = trigger;
      this.job = job;

      var definition = job.getJobDefinition();
      var schemaName = definition.getSchemaForOnDataChanged();
      // A trigger of this type needs a schema to listen to, so a definition without one is
      // rejected before any listener is registered.
      if (schemaName == null) {
         throw new RuntimeException("internal error: missing schema for on-data-changed trigger [" + definition.getContextVisualId() + "]");
      }

      this.schemaListener = new SchemaDataUpdatedListener(schemaName);
      olapEngine.addSchemaDataUpdatedListener(job.getTenant(), schemaListener);
      cancelled = false;
   }

   private void onDataChanged() {
      if (cancelled) return;

      var definition = job.getJobDefinition();
      var schemaName = definition.getSchemaForOnDataChanged();
      if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
         OlapLoggers.SCHEDULER.debug(kind.logName() + " on-data-changed [" + schemaName + "] " + definition.getContextVisualId());
      }
      var running = future.get();
      // No new run is scheduled while the previous one has not finished.
      if (running != null && !running.isDone()) {
         if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
            OlapLoggers.SCHEDULER.debug(kind.logName() + " on-data-changed ignored (prev. still running) [" + schemaName + "] " + definition.getContextVisualId());
         }
         return;
      }

      var delay = trigger.getDelay();
      var unit = trigger.getTimeUnit();
      // The stored future is what the check above tests with isDone, so the next update can
      // schedule again only after this run completes or is cancelled.
      future.set(executorService.schedule(job, delay, unit));
   }

   @Override
   public void cancel() {
      // Set before the listener is removed, so notifications delivered from then on return without
      // scheduling.
      this.cancelled = true;
      olapEngine.removeSchemaDataUpdatedListener(job.getTenant(), schemaListener);

      var running = future.get();
      if (running != null) {
         // Passing true may interrupt a run that is already executing.
         running.cancel(true);
      }
   }

   @Override
   public boolean isDone() {
      // Reflects only cancellation, not whether the latest run has finished.
      return cancelled;
   }

   @Override
   public IcCubeSchedulerJobDefinition getDefinition() {
      var definition = job.getJobDefinition();
      return definition;
   }

   @Override
   public boolean isEnabled() {
      var definition = job.getJobDefinition();
      return definition.isEnabled();
   }

   @Override
   public IcCubeSchedulerOnDataChangedTriggerDefinition getTrigger() {
      return trigger;
   }

   @Override
   public boolean isBoundTo(ScheduledFuture<?> future) {
      // Besides whatever the base class binds, this matches only the latest scheduled future.
      return super.isBoundTo(future) || this.future.get() == future;
   }

   @Override
   public String getScheduledInfoForLogging() {
      var definition = job.getJobDefinition();
      return "(" + definition.getInfoForLogging() + ") " + definition.getTrigger().getInfoForLogging();
   }

   @Override
   public boolean isForDefinition(String definitionUuid) {
      var businessLogic = job.getBusinessLogic();
      return businessLogic.getJobDefinition().getUuid().equals(definitionUuid);
   }

   @Override
   public boolean isForLoadSchema(File backups, File factory) {
      var businessLogic = job.getBusinessLogic();
      return businessLogic.isLoadingSchema(backups, factory);
   }

   @Override
   @Nullable
   public String getLatestRequestUuid() {
      return job.getLatestRequestUuid();
   }

   @Override
   public boolean isOnError() {
      // This job reports no error state, and getErrors below returns an empty list.
      return false;
   }

   @Override
   public List<OlapContextualError> getErrors() {
      return Collections.emptyList();
   }

   class SchemaDataUpdatedListener implements IOlapEngineSchemaDataUpdatedListener {
      final String schemaName;

      SchemaDataUpdatedListener(String schemaName) {
         this.schemaName = schemaName;
      }

      @Override
      public void onSchemaDataUpdated(String schema) {
         // Updates for other schemas are ignored; schemaName is never null because the constructor
         // rejects that case.
         if (schemaName.equals(schema)) {
            onDataChanged();
         }
      }
   }
}
