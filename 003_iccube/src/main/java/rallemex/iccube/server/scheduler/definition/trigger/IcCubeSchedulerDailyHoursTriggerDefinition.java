/*
 * Describes a trigger limited to a band of daily hours. It holds a whole start hour and a whole
 * end hour, plus a flag to also run at startup, bound to XML under the "dailyHours" root. It only
 * stores and reports these values. Range checks and ordering checks are left to the validator that
 * getValidator returns.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDailyHoursTriggerDefinitionValidator;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = IcCubeSchedulerDailyHoursTriggerDefinition.XML_TAG)
public class IcCubeSchedulerDailyHoursTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerDailyHoursTriggerDefinition> {
  public static final String XML_TAG = "dailyHours";

  public static final CdProperty RUN_ON_STARTUP = new CdReadWriteProperty(IcCubeSchedulerDailyHoursTriggerDefinition.class, "runOnStartup", CdProperty.Access.FIELD);
  public static final CdProperty START_TIME_HOUR = new CdReadWriteProperty(IcCubeSchedulerDailyHoursTriggerDefinition.class, "startTimeHour", CdProperty.Access.FIELD);
  public static final CdProperty END_TIME_HOUR = new CdReadWriteProperty(IcCubeSchedulerDailyHoursTriggerDefinition.class, "endTimeHour", CdProperty.Access.FIELD);

  /**
   * This element is optional; when it is absent from the XML, the Java default of false stays.
   */
  @XmlElement(name = "runOnStartup", required = false)
  private boolean runOnStartup;

  /**
   * The hours are whole numbers with no range check here; the log text prints each one as "H:00".
   */
  @XmlElement(name = "startTimeHour", required = true)
  private int startTimeHour;

  @XmlElement(name = "endTimeHour", required = true)
  private int endTimeHour;

  public IcCubeSchedulerDailyHoursTriggerDefinition() {
  }

  /**
   * Values are stored as given, with no check on their range or order.
   */
  public IcCubeSchedulerDailyHoursTriggerDefinition(boolean runOnStartup, int startTimeHour, int endTimeHour) {
    this.runOnStartup = runOnStartup;
    this.startTimeHour = startTimeHour;
    this.endTimeHour = endTimeHour;
  }

  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerDailyHoursTriggerDefinition(runOnStartup, startTimeHour, endTimeHour);
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  @Override
  public IcCubeSchedulerDailyHoursTriggerDefinition setupForEmptyModel() {
    return this;
  }

  public boolean isRunOnStartup() {
    return runOnStartup;
  }

  public int getStartTimeHour() {
    return startTimeHour;
  }

  public int getEndTimeHour() {
    return endTimeHour;
  }

  @Override
  public String getInfoForLogging() {
    // The log label "daily-period" differs from the XML tag; for example, (true, 8, 18) logs
    // "daily-period [run-on-startup:true] [start-time-hour:8:00] [end-time-hour:18:00]".
    return "daily-period" + " [run-on-startup:" + runOnStartup + "]" +
            " [start-time-hour:" + startTimeHour + ":00]"
            + " [end-time-hour:" + endTimeHour + ":00]";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerDailyHoursTriggerDefinition> getValidator() {
    return new IcCubeSchedulerDailyHoursTriggerDefinitionValidator();
  }

  public String getContextVisualId() {
    // The visual id matches the XML tag.
    return "dailyHours";
  }
}
