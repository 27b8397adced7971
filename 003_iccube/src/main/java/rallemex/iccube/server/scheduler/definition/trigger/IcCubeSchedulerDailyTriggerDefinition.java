/*
 * Describes a trigger that fires at a time of day written as "HH:mm", with an optional
 * comma-separated list of days of the month and a run-at-startup flag, bound to XML under the
 * "daily" root. The raw strings are stored as given. The getValidated methods parse them again on
 * each call. When the text does not parse, they throw a plain RuntimeException whose message
 * starts with "internal error", instead of a definition error code.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDailyTriggerDefinitionValidator;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = IcCubeSchedulerDailyTriggerDefinition.XML_TAG)
public class IcCubeSchedulerDailyTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerDailyTriggerDefinition> {
  public static final String XML_TAG = "daily";

  public static final CdProperty RUN_ON_STARTUP = new CdReadWriteProperty(IcCubeSchedulerDailyTriggerDefinition.class, "runOnStartup", CdProperty.Access.FIELD);
  public static final CdProperty DAYS_OF_MONTH = new CdReadWriteProperty(IcCubeSchedulerDailyTriggerDefinition.class, "daysOfMonth", CdProperty.Access.FIELD);
  public static final CdProperty TIME_HOUR_MINUTE = new CdReadWriteProperty(IcCubeSchedulerDailyTriggerDefinition.class, "timeHourMinute", CdProperty.Access.FIELD);

  @XmlElement(name = "runOnStartup", required = false)
  private boolean runOnStartup;

  /**
   * This element is optional; null or blank text gives an empty list from getValidatedDaysOfMonth.
   */
  @XmlElement(name = "daysOfMonth", required = false)
  private String daysOfMonth;

  @XmlElement(name = "timeHourMinute", required = true)
  private String timeHourMinute;

  public IcCubeSchedulerDailyTriggerDefinition() {
  }

  public IcCubeSchedulerDailyTriggerDefinition(boolean runOnStartup, String daysOfMonth, String timeHourMinute) {
    this.runOnStartup = runOnStartup;
    this.daysOfMonth = daysOfMonth;
    this.timeHourMinute = timeHourMinute;
  }

  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerDailyTriggerDefinition(runOnStartup, daysOfMonth, timeHourMinute);
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  @Override
  public IcCubeSchedulerDailyTriggerDefinition setupForEmptyModel() {
    return this;
  }

  public boolean isRunOnStartup() {
    return runOnStartup;
  }

  public String getDaysOfMonth() {
    return daysOfMonth;
  }

  /**
   * Parses each trimmed piece and drops zeros, with no range check: "1, 15,0" gives [1, 15], "-1"
   * gives [-1], and duplicates are kept. "1,,2" throws, because its empty middle piece fails to
   * parse.
   */
  public List<Integer> getValidatedDaysOfMonth() {
    List<Integer> days = new ArrayList<Integer>();
    if (CdStringUtils.isNotNullAndNotBlank(daysOfMonth)) {
      String[] parts = daysOfMonth.split(",");
      if (parts != null && parts.length > 0) {
        for (String part : parts) {
          try {
            int day = Integer.parseInt(part.trim());
            if (day != 0) {
              days.add(day);
            }
          }
          catch (NumberFormatException ex) {
            // The message quotes the whole list, not only the piece that failed.
            throw new RuntimeException("internal error: invalid days of month (" + daysOfMonth + ")");
          }
        }
      }
    }
    return days;
  }

  public String getTimeHourMinute() {
    return timeHourMinute;
  }

  /**
   * Takes the text before the first colon, so "07:30" gives 7 and "7" alone also gives 7; the
   * field variable is used only in the error message.
   */
  public int getValidatedTimeHour() {
    String field = CdStringUtils.isNullOrBlank(timeHourMinute) ? "" : timeHourMinute;

    try {
      String[] fields = timeHourMinute.split(":");
      return Integer.valueOf(fields[0]);
    }
    catch (RuntimeException ex) {
      throw new RuntimeException("internal error: invalid trigger definition [" + field + "]");
    }
  }

  /**
   * Takes the text after the first colon, so "07:30" gives 30, and "07:30:15" also gives 30
   * because the rest is ignored.
   */
  public int getValidatedTimeMinute() {
    String field = CdStringUtils.isNullOrBlank(timeHourMinute) ? "" : timeHourMinute;

    try {
      String[] fields = timeHourMinute.split(":");
      return Integer.valueOf(fields[1]);
    }
    catch (RuntimeException ex) {
      throw new RuntimeException("internal error: invalid trigger definition [" + field + "]");
    }
  }

  @Override
  public String getInfoForLogging() {
    // The log text leaves out the days of the month.
    return "daily" + " [run-on-startup:" + runOnStartup + "]" +
            "[time:" + timeHourMinute + "]";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerDailyTriggerDefinition> getValidator() {
    return new IcCubeSchedulerDailyTriggerDefinitionValidator();
  }

  public String getContextVisualId() {
    return "daily";
  }
}
