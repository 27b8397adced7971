/*
 * JAXB-bound settings for one monitoring configuration: whether it is active, the counter and
 * audit filters, the sampling delay and period, the reporting window and the reporter definitions.
 * validate checks these values, validates the reporters and records the OlapRuntime.
 * createReporters needs that runtime later, so validate must run first whenever reporters are set.
 * The second constructor builds an active configuration in code with at most one reporter class.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.runtime.OlapRuntime;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "monitoringConfiguration")
public class IcBigBrotherMgrConfiguration {
  @XmlElement(name = "activated", required = true)
  public boolean activated;
  @XmlElement(name = "counterFilter", required = true)
  public String counterFilter;
  @XmlElement(name = "auditFilter", required = false)
  public String auditFilter;
  @XmlElement(name = "initialMonitorBeansDelaySec", required = true)
  public long initialMonitorBeansDelaySec;
  @XmlElement(name = "monitorBeansEachSec", required = true)
  public long monitorBeansEachSec;
  @XmlElement(name = "reportingWindowSec", required = true)
  public long reportingWindowSec;
  @XmlElement(name = "reporters", required = true)
  private IcBigBrotherReporterConfigurations reporters;

  /**
   * Not bound to XML; it is set only by validate.
   */
  @XmlTransient
  @Nullable
  private OlapRuntime runtime;

  public IcBigBrotherMgrConfiguration() {
  }

  public IcBigBrotherMgrConfiguration(String counterFilter,
        long initialMonitorBeansDelaySec,
        long monitorBeansEachSec,
        long reportingWindowSec,
        @Nullable
        String reporterClassName) {
    this.activated = true;
    this.counterFilter = counterFilter;
    this.initialMonitorBeansDelaySec = initialMonitorBeansDelaySec;
    this.monitorBeansEachSec = monitorBeansEachSec;
    this.reportingWindowSec = reportingWindowSec;
    this.reporters = new IcBigBrotherReporterConfigurations();

    // A null class name leaves the reporter list empty, and a name containing a comma is rejected
    // with a RuntimeException.
    if(reporterClassName!=null){
      if(reporterClassName.contains(",")) {
        throw new RuntimeException("Not Supported !");
      }
      this.reporters.add(new IcBigBrotherReporterConfiguration(reporterClassName));
    }
  }

  /**
   * Gives the number of samples in one window, counting both ends: a 60 s window sampled every 10
   * s gives 1 + 60/10 = 7. Integer division drops any remainder, so a 65 s window also gives 7.
   * After validate the result is at least 2, since the period is positive and no longer than the
   * window.
   */
  public int getMaxBeansPerReporting() {
    //noinspection NumericCastThatLosesPrecision
    return 1 + (int) (reportingWindowSec / monitorBeansEachSec);
  }

  public String getAuditFilter() {
    return auditFilter;
  }

  public void validate(OlapRuntime runtime) throws OlapConfigurationException {
    // runtime is stored before any check, so it is kept even when validation then throws.
    this.runtime = runtime;

    //1- FILTER
    if (CdStringUtils.isNullOrBlank(counterFilter)) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "counterFilter");
    }

    //2- REPORTER
    if (reporters == null) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "reporters");
    }

    reporters.validate();

    //3- INTERVAL
    if (monitorBeansEachSec <= 0L) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, "invalid value for monitorBeansEachSec [" + monitorBeansEachSec + "]");
    }
    if (reportingWindowSec <= 0L) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, "invalid value for reportingWindowSec [" + reportingWindowSec + "]");
    }
    if (monitorBeansEachSec > reportingWindowSec) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, "reportingWindowSec < monitorBeansEachSec");
    }
  }

  public boolean hasCubeReporter() {
    // False when no reporters are bound.
    return (reporters != null && reporters.hasCubeReporter());
  }

  public IcBigBrotherReporter[] createReporters(boolean withMultiTenant, @Nullable OlapNotificationService notificationService, String auditDirectory) throws OlapConfigurationException {
    // With no reporters an empty array is returned, and the runtime is not needed.
    if (reporters == null) {
      return new IcBigBrotherReporter[0];
    } else {
      if (runtime == null) {
        throw new RuntimeException("internal error: unexpected missing runtime information");
      }

      return reporters.createReporters(runtime, withMultiTenant, notificationService, auditDirectory);
    }
  }
}
