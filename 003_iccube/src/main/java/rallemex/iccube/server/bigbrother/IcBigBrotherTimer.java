/*
 * Runs one engine's monitoring on up to three java.util.Timer threads. One ticks every reporter
 * each reporting window, one samples counter beans into a collector, and one drives an audit
 * collector when a server application context is given. The constructor builds the reporters from
 * the manager configuration, taking multi-tenancy, notification service and audit directory from
 * the engine, or neutral defaults without one. start() may run once per instance, because each
 * starter throws if its timer or collector already exists. shutdownNow() cancels whichever timers
 * were started, then shuts each reporter down.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.bigbrother.audit.IcBigBrotherAuditCollector;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

/**
 * iccube Monitoring Timer.
 */
class IcBigBrotherTimer {

   private final IcBigBrotherMgrConfiguration config;
   private final IcCubeEngine engine;

   /**
    * Built once in the constructor and shared by the reporter timer task and both collectors.
    */
   private final IcBigBrotherReporter[] reporters;

   /**
    * The index is put into each thread name, so several instances run on threads that can be told
    * apart.
    */
   private final String reporterTimerName;
   private final String counterTimerName;
   private final String auditTimerName;

   /**
    * Null until start(). The counter and audit timers may stay null for good, because they are
    * created only when beans and reporters exist.
    */
   private Timer reporterTimer;

   // === Monitoring ===================================================================================================

   private Timer counterTimer;
   /**
    * Created in start() even when its timer is not scheduled, so start() can still ask it for
    * beans.
    */
   private icBigBrotherCollector counterCollector;

   // === Audit ========================================================================================================

   private Timer auditTimer;
   private IcBigBrotherAuditCollector auditCollector;

   // ==================================================================================================================

   public IcBigBrotherTimer(IcCubeEngine engine, IcBigBrotherMgrConfiguration config, int index)
      throws OlapConfigurationException {
      this.engine = engine;
      this.config = config;

      boolean withMultiTenant;
      OlapNotificationService notificationService;
      String absolutePath;
      // Without an engine, reporters get no multi-tenancy, no notification service and an empty
      // audit path.
      if (engine != null) {
         withMultiTenant = engine.getConfiguration().isWithMultiTenant();
         notificationService = engine.getNotificationService();

         OlapRuntimeContext rContext = OlapRuntimeContext.create(engine.getOlapEngineApplicationContext());
         OlapDirectoriesResolved directories = rContext.getDirectoriesResolved();

         File audit = directories.getAuditDirectory();
         absolutePath = audit.getAbsolutePath();
      }
      else {
         withMultiTenant = false;
         notificationService = null;
         absolutePath = "";
      }

      // A reporter that cannot be created fails the constructor with a configuration exception
      // before any timer exists.
      this.reporters = config.createReporters(withMultiTenant, notificationService, absolutePath);

      // With index 2 the threads are named ic3-big-brother-reporter-2, ic3-big-brother-counter-2
      // and ic3-big-brother-audit-2.
      reporterTimerName = "ic3-big-brother-reporter-" + index;
      counterTimerName = "ic3-big-brother-counter-" + index;
      auditTimerName = "ic3-big-brother-audit-" + index;
   }

   /** Start iccube Monitoring Timer. */
   public void start(@Nullable IcCubeServerApplicationContext applicationContext) {
      // Start reporter timer.
      startReporter();

      // Start monitoring timer.
      startCounterCollector(applicationContext);

      // Start audit timer.
      startAuditCollector(applicationContext);

      // Notify reporter(s) about startup (if any metadata is available).
      boolean counterHasBeans = counterCollector != null && counterCollector.hasBeans();
      boolean auditHasBeans = auditCollector != null && auditCollector.hasBeans();

      // Reporters get init() only when at least one collector has beans.
      if (counterHasBeans || auditHasBeans) {
         for (IcBigBrotherReporter reporter : reporters) {
            // When only audit beans exist, each reporter receives an empty, separate counter list.
            List<IcBigBrotherCounter> counterBeans =
               counterHasBeans
                  ?
                  counterCollector.getBeans()
                  :
                  new ArrayList<>();
            reporter.init(applicationContext, config, engine, counterBeans, auditHasBeans);
         }
      }
   }

   /** Start monitoring reporter timer. */
   private void startReporter() {
      // Guards against a second start() on the same instance.
      if (reporterTimer != null)
         throw new RuntimeException("internal error: inconsistent monitoring reporters usage");

      reporterTimer = new Timer(reporterTimerName);
      // The first tick fires at once, then every reportingWindowSec seconds; for example, 60 gives
      // a 60000 ms period. A period of zero or less makes scheduleAtFixedRate throw
      // IllegalArgumentException.
      reporterTimer.scheduleAtFixedRate(new TimerTask() {

         @Override
         public void run() {
            // Catching here keeps the timer thread alive, since an uncaught exception would cancel
            // the Timer and end all later ticks. A failing reporter still skips the reporters
            // after it for that tick.
            try {
               for (IcBigBrotherReporter reporter : reporters)
                  reporter.onTimerTick();
            }
            catch (RuntimeException ex) {
               OlapLoggers.BIG_BROTHER.error("[monitoring] unexpected error (monitoring reporter)", ex);
            }
         }

      }, 0L, config.reportingWindowSec * 1000L);
   }

   /** Start monitoring counter timer. */
   private void startCounterCollector(@Nullable IcCubeServerApplicationContext applicationContext) {
      if (counterCollector != null)
         throw new RuntimeException("internal error: inconsistent monitoring counters usage");

      // Created even with zero reporters, so hasBeans() stays available to start().
      counterCollector = new icBigBrotherCollector(config, reporters);

      // Start collector only if beans are available.
      if (counterCollector.hasBeans() && reporters.length > 0) {
         // The first sample comes after initialMonitorBeansDelaySec and then every
         // monitorBeansEachSec seconds; for example, 10 and 5 give a first sample at 10000 ms and
         // then one every 5000 ms.
         counterTimer = new Timer(counterTimerName);
         counterTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
               try {
                  // Caught for the same reason as in the reporter task: an escaping exception
                  // would stop this timer for good.
                  counterCollector.onTimerTick();
               }
               catch (RuntimeException ex) {
                  OlapLoggers.BIG_BROTHER.error("[monitoring] unexpected error (monitoring counters)", ex);
               }
            }

         }, config.initialMonitorBeansDelaySec * 1000L, config.monitorBeansEachSec * 1000L);
      }
      else
         OlapLoggers.BIG_BROTHER.warn("[monitoring] no monitor measures/beans are defined (check bean filter property) : " + config.counterFilter);
   }

   /** Start audit counter timer. */
   private void startAuditCollector(@Nullable IcCubeServerApplicationContext applicationContext) {
      // Guards against a second start() on the same instance.
      if (auditCollector != null)
         throw new RuntimeException("internal error: inconsistent audit usage");

      // No server application context: do not collect audit beans & reports.
      if (applicationContext == null)
         return;

      auditCollector = new IcBigBrotherAuditCollector(applicationContext, config, reporters);

      // Start collector only if beans are available.
      if (auditCollector.hasBeans() && reporters.length > 0) {
         // Uses the same delay and period settings as the counter timer; unlike that path, nothing
         // is logged when there are no beans.
         auditTimer = new Timer(auditTimerName);
         auditTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
               try {
                  auditCollector.onReportingWindowTick();
               }
               catch (RuntimeException ex) {
                  OlapLoggers.BIG_BROTHER.error("[monitoring] unexpected error (audit)", ex);
               }
            }

         }, config.initialMonitorBeansDelaySec * 1000L, config.monitorBeansEachSec * 1000L);
      }
   }

   /** Shutdown timer thread. */
   public void shutdownNow() {
      // Timers are cancelled before reporters shut down, so no new scheduled run begins after
      // that; Timer.cancel does not interrupt a task that is already running.
      if (counterTimer != null)
         counterTimer.cancel();

      if (auditTimer != null)
         auditTimer.cancel();

      if (reporterTimer != null)
         reporterTimer.cancel();

      for (IcBigBrotherReporter reporter : reporters)
         reporter.shutdownNow();
   }

   /** Returns list of active reporters. */
   public IcBigBrotherReporter[] getReporters() {
      // Returns the same array the timer tasks iterate, not a copy.
      return reporters;
   }

}
