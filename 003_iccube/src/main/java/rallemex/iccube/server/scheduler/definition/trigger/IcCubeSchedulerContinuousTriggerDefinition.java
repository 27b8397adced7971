/*
 * Describes a trigger that reruns a job continuously after an initial delay counted in a TimeUnit,
 * with an optional daily time window to skip, written as "[HH:mm,HH:mm]". The fields are bound to
 * XML elements under the "continuous" root and exposed as CdProperty descriptors by field name.
 * getValidatedExcluding turns the window text into a Period through the nested parser. The parser
 * reports any malformed window as an IcCubeSchedulerDefinitionErrorException with code
 * EXCLUDING_PERIOD_INVALID. Checking the definition as a whole is left to the validator object
 * that getValidator builds on each call.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerContinuousTriggerDefinitionValidator;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

@XmlRootElement(name = IcCubeSchedulerContinuousTriggerDefinition.XML_TAG)
public class IcCubeSchedulerContinuousTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerContinuousTriggerDefinition> {
  public static final String XML_TAG = "continuous";

  /**
   * Each descriptor names its field by string with FIELD access, so the string must stay equal to
   * the field name declared below.
   */
  public static final CdProperty INITIAL_DELAY = new CdReadWriteProperty(IcCubeSchedulerContinuousTriggerDefinition.class, "initialDelay", CdProperty.Access.FIELD);
  public static final CdProperty TIME_UNIT = new CdReadWriteProperty(IcCubeSchedulerContinuousTriggerDefinition.class, "timeUnit", CdProperty.Access.FIELD);
  public static final CdProperty EXCLUDING = new CdReadWriteProperty(IcCubeSchedulerContinuousTriggerDefinition.class, "excluding", CdProperty.Access.FIELD);

  @XmlElement(name = "initialDelay", required = true)
  private int initialDelay;
  @XmlElement(name = "timeUnit", required = true)
  private TimeUnit timeUnit;
  @XmlElement(name = "excluding", required = false)
  private String excluding;

  /**
   * JAXB needs a no-argument constructor to build the object before filling the annotated fields.
   */
  public IcCubeSchedulerContinuousTriggerDefinition() {
  }

  public IcCubeSchedulerContinuousTriggerDefinition(int initialDelay, TimeUnit timeUnit) {
    this(initialDelay, timeUnit, null);
  }

  /**
   * A null or blank excluding means no window is skipped, since getValidatedExcluding then returns
   * null.
   */
  public IcCubeSchedulerContinuousTriggerDefinition(int initialDelay, TimeUnit timeUnit, @Nullable String excluding) {
    this.initialDelay = initialDelay;
    this.timeUnit = timeUnit;
    this.excluding = excluding;
  }

  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerContinuousTriggerDefinition(initialDelay, timeUnit, excluding);
  }

  @Override
  public boolean isContinuous() {
    return true;
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  @Override
  public IcCubeSchedulerContinuousTriggerDefinition setupForEmptyModel() {
    timeUnit = TimeUnit.DAYS;
    return this;
  }

  public int getInitialDelay() {
    return initialDelay;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  public String getExcluding() {
    return excluding;
  }

  @Nullable
  public Period getValidatedExcluding() {
    if (CdStringUtils.isNullOrBlank(excluding)) {
      return null;
    }

    Period period = Period.parse(excluding);
    return period;
  }

  @Override
  public String getInfoForLogging() {
    // The log text leaves out the excluding window.
    return "continuous" + " [initial-delay:" + initialDelay + "]" + "[time-unit:" + timeUnit + "]";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerContinuousTriggerDefinition> getValidator() {
    return new IcCubeSchedulerContinuousTriggerDefinitionValidator();
  }

  public String getContextVisualId() {
    return "continuous";
  }

  /**
   * Holds both window bounds as times on one fixed calendar day; note that the constructor takes
   * to before from.
   */
  public static class Period {
    public final LocalDateTime from;
    public final LocalDateTime to;

    public Period(LocalDateTime to, LocalDateTime from) {
      this.to = to;
      this.from = from;
    }


    @Nullable
    public static Period parse(String period) {
      // Trimming first lets surrounding spaces pass the bracket check.
      period = period.trim();

      if (!period.startsWith("[") || !period.endsWith("]")) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "not an interval - expecting [HH:mm,HH:mm]");
      }

      // Strips the brackets and splits on commas, requiring exactly two pieces; "[10:00]" gives
      // one piece, and so does "[10:00,]", because split drops trailing empty strings.
      period = period.substring(1, period.length() - 1);
      String[] bounds = period.split(",");
      if (bounds == null || bounds.length != 2) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "not an interval - expecting [HH:mm,HH:mm]");
      }

      // Error messages quote the text without its brackets.
      LocalDateTime from = parseTime(period, bounds[0]);
      LocalDateTime to = parseTime(period, bounds[1]);

      // Equal bounds such as "[10:00,10:00]" are accepted, but a window over midnight such as
      // "[23:00,01:00]" is rejected.
      if (from.isAfter(to)) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "from is after to");
      }

      return new Period(to, from);
    }

    /**
     * Trims the time and splits it on the colon into exactly two numeric parts; ":30" splits into
     * "" and "30", and parsing "" then fails.
     */
    private static LocalDateTime parseTime(String period, String time) {
      time = time.trim();
      String[] parts = time.split(":");

      if (parts == null || parts.length != 2) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "not a time - expecting HH:mm");
      }

      try {
        String hours = parts[0];
        int hour = Integer.valueOf(hours);
        if (hour < 0 || hour > 23) {
          throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "invalid hour - expecting a value between 0 and 23");
        }

        String minutes = parts[1];
        int minute = Integer.valueOf(minutes);
        if (minute < 0 || minute > 59) {
          throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "invalid minute - expecting a value between 0 and 59");
        }

        // Every time is placed on the same fixed day, so isAfter compares only the time of day.
        return new LocalDateTime(1969, 7, 1, hour, minute);
      }
      catch (NumberFormatException ex) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.EXCLUDING_PERIOD_INVALID, period, "invalid time - " + ex.getMessage());
      }


    }
  }
}
