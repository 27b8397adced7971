/*
 * Represents a trigger that is switched off and holds no settings. Unlike the other shown
 * triggers, it has no XmlRootElement annotation and no CdProperty descriptors. Its validator's
 * doValidate does nothing.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

public class IcCubeSchedulerDisabledTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerDisabledTriggerDefinition> {
  @Override
  public IcCubeSchedulerTriggerDefinition duplicate() {
    return new IcCubeSchedulerDisabledTriggerDefinition();
  }

  @Override
  public boolean isUnbounded() {
    return true;
  }

  @Override
  public IcCubeSchedulerDisabledTriggerDefinition setupForEmptyModel() {
    return new IcCubeSchedulerDisabledTriggerDefinition();
  }

  @Override
  public String getInfoForLogging() {
    return "disabled";
  }

  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerDisabledTriggerDefinition> getValidator() {
    // An anonymous validator is built on each call, and its doValidate has an empty body.
    return new OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerDisabledTriggerDefinition>() {
      @Override
      protected void doValidate(IcCubeSchedulerDefinitionValidationContext context,
                                IcCubeSchedulerJobDefinition icCubeSchedulerJobDefinition,
                                IcCubeSchedulerDisabledTriggerDefinition icCubeSchedulerDisabledTriggerDefinition) {
      }
    };
  }

  /**
   * The visual id matches the text used for logging.
   */
  public String getContextVisualId() {
    return "disabled";
  }
}
