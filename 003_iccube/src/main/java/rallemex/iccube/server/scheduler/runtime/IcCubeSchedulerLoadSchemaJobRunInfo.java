/*
 * Run result of a schema-load job that, once the job's business logic has finished, turns an error
 * load status into an IcCubeSchedulerJobRunnableException according to the job definition's
 * continue flags. The short constructor records a LOADED status with no request id and deactivated
 * false. onBusinessLogicCompleted reads the definition from the runnable passed in, logs a warning
 * and throws when the run must stop.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerLoadSchemaJobRunInfo extends IcCubeSchedulerJobRunInfo {
   private final GwtSchemaLoadStatus status;
   /**
    * Only consulted for INCREMENTAL_LOAD_ERROR; when it is false, that status is ignored entirely.
    */
   private final boolean deactivated;

   public IcCubeSchedulerLoadSchemaJobRunInfo(long startTimeMs) {
      this(startTimeMs, null, GwtSchemaLoadStatus.LOADED);
   }

   public IcCubeSchedulerLoadSchemaJobRunInfo(long startTimeMs, @Nullable String requestUuid,
                                              GwtSchemaLoadStatus status) {
      this(startTimeMs, requestUuid, status, false);
   }

   public IcCubeSchedulerLoadSchemaJobRunInfo(long startTimeMs,
                                              @Nullable String requestUuid,
                                              GwtSchemaLoadStatus status,
                                              boolean deactivated) {
      super(startTimeMs, requestUuid);

      this.status = status;
      this.deactivated = deactivated;
   }

   public GwtSchemaLoadStatus getStatus() {
      return status;
   }

   @Override
   public void onBusinessLogicCompleted(IcCubeSchedulerJobRunnable runnable) {
      // An incremental-load error with deactivated false returns here even if continueOnError is
      // false; with deactivated true it falls through to the error branch below.
      if (status == GwtSchemaLoadStatus.INCREMENTAL_LOAD_ERROR && !deactivated) {
         return;
      }

      IcCubeSchedulerJobDefinition jobDefinition = runnable.getJobDefinition();

      if (status == GwtSchemaLoadStatus.LOAD_ERROR ||
          status == GwtSchemaLoadStatus.INCREMENTAL_LOAD_ERROR) {
         if (!jobDefinition.isContinueOnError()) {
            var message = "%s task completed on error [%s] : task details : %s".formatted(
                  runnable.kind(),
                  status.name(),
                  jobDefinition.getInfoForLogging());

            OlapLoggers.SCHEDULER.warn(message);

            throw new IcCubeSchedulerJobRunnableException(runnable, message);
         }
         // else keep going, simply return
      } else if (status == GwtSchemaLoadStatus.INCREMENTAL_LOAD_DEACTIVATED && !jobDefinition.isContinueOnIncrLoadDeActivated()) {
         // INCREMENTAL_LOAD_DEACTIVATED stops the job unless isContinueOnIncrLoadDeActivated is
         // set; LOADED and any status other than these three pass without effect.
         var message = "%s task completed on error [%s] : task details : %s".formatted(
               runnable.kind(),
               status.name(),
               jobDefinition.getInfoForLogging());

         OlapLoggers.SCHEDULER.warn(message);

         throw new IcCubeSchedulerJobRunnableException(runnable, message);
      }
   }

   @Override
   public String toString() {
      return super.toString() + " / " + status;
   }
}
