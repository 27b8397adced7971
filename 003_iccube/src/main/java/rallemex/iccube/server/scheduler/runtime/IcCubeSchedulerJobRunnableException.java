/*
 * Unchecked exception that carries the scheduler job runnable whose run failed. It is built either
 * from a message or from a wrapped cause, so a catcher can tell through getRunnable which job
 * raised it.
 */
package rallemex.iccube.server.scheduler.runtime;

public class IcCubeSchedulerJobRunnableException extends RuntimeException {
   private static final long serialVersionUID = -4376771662415206186L;

   private final IcCubeSchedulerJobRunnable runnable;

   public IcCubeSchedulerJobRunnableException(IcCubeSchedulerJobRunnable runnable, String cause) {
      super(cause);
      this.runnable = runnable;
   }

   public IcCubeSchedulerJobRunnableException(IcCubeSchedulerJobRunnable runnable, Throwable cause) {
      super(cause);
      this.runnable = runnable;
   }

   public IcCubeSchedulerJobRunnable getRunnable() {
      return runnable;
   }
}
