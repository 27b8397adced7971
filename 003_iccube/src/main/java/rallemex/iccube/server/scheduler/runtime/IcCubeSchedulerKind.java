/*
 * Lists the two scheduler kinds and derives per-kind names from the constant's name. For example,
 * ALERTS yields the file name icCubeScheduler-alerts.icc-scheduler, the thread name
 * scheduler-ALERTS and the log prefix [SCHEDULER-ALERTS].
 */
package rallemex.iccube.server.scheduler.runtime;

public enum IcCubeSchedulerKind {
   ALERTS,
   SCHEMAS;

   public static String fileExtension() {
      return "icc-scheduler";
   }

   public static String fileExtensionX() {
      return ".icc-scheduler";
   }

   public String nameLC() {
      return name().toLowerCase();
   }

   public String fileName() {
      return "icCubeScheduler-" + name().toLowerCase();
   }

   public String fullFileName() {
      return fileName() + "." + fileExtension();
   }

   public String threadName() {
      return "scheduler-" + name();
   }

   public String logName() {
      return "[SCHEDULER-" + name() + "]";
   }
}
