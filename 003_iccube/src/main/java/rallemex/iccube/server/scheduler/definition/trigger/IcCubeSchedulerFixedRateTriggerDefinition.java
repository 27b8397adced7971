/*
 * Describes a trigger that repeats a job at a fixed period after an initial delay, with both
 * numbers paired with a single TimeUnit and bound to XML under the "fixedRate" root. Three
 * CdProperty descriptors name the fields by string for field access. The class holds no scheduling
 * logic. Checking the numbers is left to the validator that getValidator builds on each call.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerFixedRateTriggerDefinitionValidator;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.concurrent.TimeUnit;

@XmlRootElement(name = IcCubeSchedulerFixedRateTriggerDefinition.XML_TAG)
public class IcCubeSchedulerFixedRateTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerFixedRateTriggerDefinition> {
  public static final String XML_TAG = "fixedRate";

  /**
   * Each string must stay equal to its field name below for the FIELD-access descriptors to match.
   */
  public static final CdProperty INITIAL_DELAY = new CdReadWriteProperty(IcCubeSchedulerFixedRateTriggerDefinition.class, "initialDelay", CdProperty.Access.FIELD);
  public static final CdProperty PERIOD = new CdReadWriteProperty(IcCubeSchedulerFixedRateTriggerDefinition.class, "period", CdProperty.Access.FIELD);
  public static final CdProperty TIME_UNIT = new CdReadWriteProperty(IcCubeSchedulerFixedRateTriggerDefinition.class, "timeUnit", CdProperty.Access.FIELD);

  /**
   * The delay and the period share the one timeUnit field; nothing here checks their range, so
   * zero or negative values are stored as given.
   */
  @XmlElement(name = "initialDelay", required = true)
  private int initialDelay;
  @XmlElement(name = "period", required = true)
  private int period;
  @XmlElement(name = "timeUnit", required = true)
  private TimeUnit timeUnit;

  public IcCubeSchedulerFixedRateTriggerDefinition() {
  }

  public IcCubeSchedulerFixedRateTriggerDefinition(int initialDelay, int period, TimeUnit timeUnit) {
    this.initialDelay = initialDelay;
    this.period = period;
    this.timeUnit = timeUnit;
  }

  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerFixedRateTriggerDefinition(initialDelay, period, timeUnit);
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  @Override
  public IcCubeSchedulerFixedRateTriggerDefinition setupForEmptyModel() {
    timeUnit = TimeUnit.DAYS;
    return this;
  }

  public int getInitialDelay() {
    return initialDelay;
  }

  public int getPeriod() {
    return period;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  @Override
  public String getInfoForLogging() {
    // For example, (5, 60, MINUTES) logs "fixed-rate
    // [initial-delay:5][period:60][time-unit:MINUTES]".
    return "fixed-rate" + " [initial-delay:" + initialDelay + "]" +
            "[period:" + period + "]" +
            "[time-unit:" + timeUnit + "]";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerFixedRateTriggerDefinition> getValidator() {
    return new IcCubeSchedulerFixedRateTriggerDefinitionValidator();
  }

  public String getContextVisualId() {
    return "fixedRate";
  }
}
