/*
 * Validates a continuous trigger after the inherited trigger checks: the time unit must be set,
 * and the excluding setting must pass the definition's own validation.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Continuous trigger definition validator.
 */
public class IcCubeSchedulerContinuousTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerContinuousTriggerDefinition> {

   /**
    * Implement validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Item.
    */
   @Override
   protected void doValidate(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, @NotNull IcCubeSchedulerContinuousTriggerDefinition me) {
      super.doValidate(context, owner, me);

      validateNotNullField(context, IcCubeSchedulerContinuousTriggerDefinition.TIME_UNIT, me.getTimeUnit());

      try {
         // The result is discarded; the call is made only for the exception it throws on an
         // invalid excluding setting. The error carried by that exception is recorded as is
         // against the excluding property, rather than rebuilt from an error code.
         me.getValidatedExcluding();
      } catch (IcCubeSchedulerDefinitionErrorException ex) {
         IcCubeSchedulerDefinitionError error = ex.getError();
         context.addError(IcCubeSchedulerContinuousTriggerDefinition.EXCLUDING, error);
      }
   }

}
