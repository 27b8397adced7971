/*
 * Contract for monitoring reporters. configure receives the parameters and an optional
 * notification service, and init receives the configuration, engine and counters. The add methods
 * form two groups, counter samples and audit events, each with its own started and completed
 * callbacks, alongside onTimerTick and shutdownNow.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public interface IcBigBrotherReporter {
  /**
   * Implementations report false unless they override this.
   */
  default boolean isLegalAudit() {
    return false;
  }

  void configure(@Nullable
      OlapNotificationService notificationService,
        Map<String, String> parameters) throws OlapConfigurationException;

  void init(@Nullable IcCubeServerApplicationContext applicationContext,
            IcBigBrotherMgrConfiguration configuration,
            IcCubeEngine engine,
            List<IcBigBrotherCounter> counters,
            boolean withMultiTenant);

  void shutdownNow();

  void onCounterAddStarted();
  void addCounter(int beanIndex, LocalDateTime time, double value, double min, double max, long count);
  void onCounterAddCompleted();

  void onAuditAddStarted();
  void addAuditOpenReport(LocalDateTime time, @Nullable String sessionId, String userName, String cubeName, String reportName);
  void addAuditMdxExecuted(LocalDateTime time, boolean success, @Nullable String sessionId, @Nullable String userName, String cubeName, String mdx, @Nullable String errorMessage, String clientAddress, long executionTimeMsec);
  void onAuditAddCompleted();

  void onTimerTick();
}
