/*
 * Validates an every-X-hours daily trigger: the start and end hours each go through the inherited
 * hour check, and the start must come strictly before the end.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyHoursTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Daily every X hours trigger definition validator.
 */
public class IcCubeSchedulerDailyHoursTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerDailyHoursTriggerDefinition> {

   /**
    * Implements validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Item.
    */
   @Override
   protected void doValidate(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, @NotNull IcCubeSchedulerDailyHoursTriggerDefinition me) {
      super.doValidate(context, owner, me);

      int start = me.getStartTimeHour();
      validateHours(context, IcCubeSchedulerDailyHoursTriggerDefinition.START_TIME_HOUR, start);

      int end = me.getEndTimeHour();
      validateHours(context, IcCubeSchedulerDailyHoursTriggerDefinition.END_TIME_HOUR, end);

      // Equal hours are rejected too: start 8 and end 8 gives an error, while start 8 and end 9
      // does not. This runs even when a range check above already failed, so one bad hour can
      // produce two errors; the error is tied to the start property and carries both values.
      if (start >= end) {
         context.addError(IcCubeSchedulerDailyHoursTriggerDefinition.START_TIME_HOUR, IcCubeSchedulerDefinitionErrorCode.START_END_INCONSISTENCY, start, end);
      }
   }

}
