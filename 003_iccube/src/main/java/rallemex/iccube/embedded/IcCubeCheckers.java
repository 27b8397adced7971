/*
 * Runs the server's periodic checks on one background thread. The constructor installs a fresh
 * expiry notification holder on IcCubeEngine, start schedules the checkers, and stop shuts the
 * thread down. All checkers share the same single-threaded executor, so they run one after another
 * and a slow check delays the rest.
 */
package rallemex.iccube.embedded;

import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.embedded.checker.ExpiryDateChecker;
import rallemex.iccube.embedded.checker.GCInfoChecker;
import rallemex.iccube.embedded.checker.OOMChecker;
import rallemex.iccube.embedded.checker.RamUsageChecker;
import rallemex.iccube.embedded.checker.SystemLoadChecker;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IcCubeCheckers {

  /**
   * Once stop has shut this executor down it rejects new tasks, so start cannot be called again on
   * the same instance.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final OlapLixContent lixContent;
  private final IcCubeServerApplicationContext context;
  private final CdFatalErrorHandler fatalErrorHandler;

  public IcCubeCheckers(OlapLixContent lixContent,
                        IcCubeServerApplicationContext context,
                        CdFatalErrorHandler fatalErrorHandler) {
    this.lixContent = lixContent;
    this.context = context;
    this.fatalErrorHandler = fatalErrorHandler;
    // Replaces the static holder on IcCubeEngine, so its notified flags start false again whenever
    // a new instance is built.
    IcCubeEngine.expiryDateNotification = new IcCubeExpiryDateNotification();
  }

  /**
   * Each call schedules another full set of checkers. With fixed delay, each wait counts from the
   * end of the previous run, not from its start.
   */
  public void start() {

    OlapLoggers.GENERAL.info("[server] checkers starting");

    IcCubeServerConfiguration conf = context.getConfiguration();
    IcCubeServerProperties props = conf.getProperties();
    OlapNotificationService svc = context.getEngine().getNotificationService();

    // Runs immediately, then one hour after each run ends.
    executor.scheduleWithFixedDelay(new ExpiryDateChecker(fatalErrorHandler, lixContent, svc),
        0, 1, TimeUnit.HOURS);

    int limit = lixContent.getMemoryLimit();
    // A limit of Integer.MAX_VALUE schedules no RAM check. Otherwise the check first runs after 10
    // seconds, then 20 seconds after each run.
    if (limit != Integer.MAX_VALUE) {
      executor.scheduleWithFixedDelay(new RamUsageChecker(fatalErrorHandler, limit),
          10, 20, TimeUnit.SECONDS);
    }

    if (props.isGcInfoActive()) {
      int delayMS = props.getGcInfoMillis();
      // The initial delay and the period are both in milliseconds here: with a 500 setting, the
      // first run comes after 3 ms and later runs are 500 ms apart.
      executor.scheduleWithFixedDelay(new GCInfoChecker(context),
          3, delayMS, TimeUnit.MILLISECONDS);
    }

    int delayS = props.getLoadAverageSeconds();
    // Zero or a negative value turns the load check off. scheduleWithFixedDelay would reject a
    // delay that is not positive.
    if (delayS > 0) {
      executor.scheduleWithFixedDelay(new SystemLoadChecker(context),
          3, delayS, TimeUnit.SECONDS);
    }

    OlapNotificationService oomNotificationService = context.getEngine().getNotificationService();
    executor.scheduleWithFixedDelay(new OOMChecker(oomNotificationService),
        20, 60, TimeUnit.SECONDS);

    OlapLoggers.GENERAL.info("[server] checkers started");
  }

  public void stop() {
    OlapLoggers.GENERAL.info("[server] checkers shutdown requested");
    // shutdownNow interrupts a running check and drops every pending run.
    executor.shutdownNow();
    OlapLoggers.GENERAL.info("[server] checkers bye");
  }

}
