/*
 * Job bound to a runnable already submitted to an executor, together with the ScheduledFuture that
 * submission returned. Lifecycle questions (waiting, cancelling, done, next run time) go to the
 * future, and each of them copes with a null future. Definition, trigger, mode, request id and
 * load status come from the runnable.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
public class IcCubeSchedulerValidJob extends IcCubeSchedulerJob {
   private final IcCubeSchedulerJobRunnable runnable;
   private final ScheduledFuture<?> future;

   public IcCubeSchedulerValidJob(IcCubeSchedulerKind kind, IcCubeSchedulerJobRunnable runnable, ScheduledFuture<?> future) {
      super(kind);
      this.runnable = runnable;
      this.future = future;
   }

   @Override
   public void waitForCompletion() {
      // Blocks until the run ends; interruption and a failing run are both swallowed, so callers
      // learn nothing about the outcome here.
      if (future != null) {
         try {
            future.get();
         } catch (InterruptedException | ExecutionException ignore) {
         }
      }
   }

   @Override
   public void cancel() {
      if (future == null) return;
      // Passing true may interrupt a run that is executing.
      future.cancel(true);
   }

   @Override
   public boolean isDone() {
      // Without a future, the job is never reported done.
      if (future == null) return false;
      return future.isDone();
   }

   @Override
   public IcCubeSchedulerJobDefinition getDefinition() {
      var definition = runnable.getJobDefinition();
      return definition;
   }

   @Override
   public boolean isEnabled() {
      var definition = runnable.getJobDefinition();
      return definition.isEnabled();
   }

   @Override
   @Nullable
   public IcCubeSchedulerJobLogicMode getMode() {
      // A mode set on the base job takes precedence over the runnable's own mode.
      var outOfBand = super.getMode();
      if (outOfBand != null) {
         return outOfBand;
      }
      return runnable.getMode();
   }

   @Override
   public IcCubeSchedulerTriggerDefinition getTrigger() {
      var definition = runnable.getJobDefinition();
      return definition.getTrigger();
   }

   @Override
   public boolean isBoundTo(ScheduledFuture<?> future) {
      return super.isBoundTo(future) || this.future == future;
   }

   @Override
   public String getScheduledInfoForLogging() {
      var definition = runnable.getJobDefinition();
      return "(" + definition.getInfoForLogging() + ") " + definition.getTrigger().getInfoForLogging();
   }

   @Override
   public boolean isForDefinition(String definitionUuid) {
      var businessLogic = runnable.getBusinessLogic();
      return businessLogic.getJobDefinition().getUuid().equals(definitionUuid);
   }

   @Override
   public boolean isForLoadSchema(File backups, File factory) {
      var businessLogic = runnable.getBusinessLogic();
      return businessLogic.isLoadingSchema(backups, factory);
   }

   @Override
   public long getNextScheduledTimeMS() {
      // -1 marks a job with no future and so no known next run.
      if (future == null) {
         return -1;
      }
      // getDelay is relative to now, so the absolute time is rebuilt from the wall clock. A delay
      // of 5000 ms read at 1000000 gives 1005000; an overdue run has a negative delay and so
      // yields a time in the past.
      var now = System.currentTimeMillis();
      var time = now + future.getDelay(TimeUnit.MILLISECONDS);
      return time;
   }

   @Override
   @Nullable
   public String getLatestRequestUuid() {
      return runnable.getLatestRequestUuid();
   }

   @Override
   public boolean isOnError() {
      // Never reports an error; getErrors below is always empty to match.
      return false;
   }

   @Override
   @Nullable
   public GwtSchemaLoadStatus getLatestLoadStatus() {
      return runnable.getLatestLoadStatus();
   }

   @Override
   public List<OlapContextualError> getErrors() {
      return Collections.emptyList();
   }
}
