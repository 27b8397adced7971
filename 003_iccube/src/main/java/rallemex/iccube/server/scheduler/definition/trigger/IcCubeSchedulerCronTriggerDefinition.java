/*
 * Describes a trigger driven by a cron expression, stored as the XML element "expression" under
 * the "cron" root. The expression is kept as written, and getExpressionEx returns it after
 * CdXmlParametersUtils.replace has applied its substitutions. A Quartz OperableTrigger can be
 * attached at runtime. That trigger is XmlTransient, so it is not written to XML, and duplicate
 * does not carry it over.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.xml.CdXmlParametersUtils;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerCronTriggerDefinitionValidator;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;
import org.quartz.spi.OperableTrigger;

@XmlRootElement(name = IcCubeSchedulerCronTriggerDefinition.XML_TAG)
public class IcCubeSchedulerCronTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerCronTriggerDefinition> {
  public static final String XML_TAG = "cron";

  public static final CdProperty EXPRESSION = new CdReadWriteProperty(IcCubeSchedulerCronTriggerDefinition.class, "expression", CdProperty.Access.FIELD);

  @XmlElement(name = "expression", required = true)
  private String expression;

  /**
   * Runtime-only link that stays null until setQuartzTrigger is called; copies made by duplicate
   * start without it.
   */
  @XmlTransient
  private OperableTrigger quartzTrigger;

  public IcCubeSchedulerCronTriggerDefinition() {
  }

  public IcCubeSchedulerCronTriggerDefinition(String expression) {
    this.expression = expression;
  }

  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerCronTriggerDefinition(expression);
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  /**
   * Substitution is run again on every call, while the stored field keeps the raw text used for
   * copying and logging.
   */
  public String getExpressionEx() {
    return CdXmlParametersUtils.replace(expression);
  }

  @Override
  public IcCubeSchedulerCronTriggerDefinition setupForEmptyModel() {
    return this;
  }

  @XmlTransient
  @Nullable
  public OperableTrigger getQuartzTrigger() {
    return quartzTrigger;
  }

  public void setQuartzTrigger(OperableTrigger quartzTrigger) {
    this.quartzTrigger = quartzTrigger;
  }

  @Override
  public String getInfoForLogging() {
    // Logs the raw expression, not the substituted one.
    return "cron" + " [" + expression + "]";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerCronTriggerDefinition> getValidator() {
    return new IcCubeSchedulerCronTriggerDefinitionValidator();
  }

  public String getContextVisualId() {
    return "cron";
  }
}
