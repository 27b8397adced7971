/*
 * Validates a cron trigger by handing its expression to Quartz: a schedule and trigger are built
 * and validated, and on success the resulting Quartz trigger is stored on the definition. Any
 * Quartz failure, whether a checked scheduler exception or a runtime exception from parsing,
 * becomes an invalid-expression error carrying the expression and a message.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.spi.OperableTrigger;

/**
 * Cron trigger definition validator.
 */
public class IcCubeSchedulerCronTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerCronTriggerDefinition> {

   /**
    * Implement validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Item.
    */
   @Override
   protected void doValidate(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, @NotNull IcCubeSchedulerCronTriggerDefinition me) {
      super.doValidate(context, owner, me);

      String cronExpression = me.getExpressionEx(); // CHECKSTYLE:OFF
      // Only null is reported here; a blank expression is left to the parse below, which reports
      // it as invalid.
      validateNotNullField(context, IcCubeSchedulerCronTriggerDefinition.EXPRESSION, cronExpression);

      if (cronExpression != null) {
         try {
            CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression);

            // The identity and job name are constant strings, so every validated cron trigger gets
            // the same ones. A job name is set because Quartz's trigger validate() rejects a
            // trigger without one.
            TriggerBuilder<CronTrigger> builder = TriggerBuilder.newTrigger().withIdentity("ic3-quartz-trigger", "ic3") //
                  .withSchedule(cronScheduleBuilder) //
                  .forJob("ic3-quartz-job");

            CronTrigger cronTrigger = builder.build();
            OperableTrigger trigger = (OperableTrigger) cronTrigger;
            trigger.validate();

            // Reached only when building and validating succeeded, so an invalid expression never
            // stores a trigger on the definition.
            me.setQuartzTrigger(trigger);
         } catch (SchedulerException ex) {
            context.addError(IcCubeSchedulerCronTriggerDefinition.EXPRESSION, IcCubeSchedulerDefinitionErrorCode.CRON_EXPRESSION_INVALID, cronExpression, ex.getMessage());
         } catch (RuntimeException ex) {
            String message = ex.getMessage();

            // Need to check if we got a root cause ?
            Throwable cause = ex.getCause();
            // cronSchedule wraps an expression parse failure in a runtime exception, so when a
            // cause is present its message replaces the wrapper's.
            if (cause != null) {
               message = cause.getMessage();
            }

            context.addError(IcCubeSchedulerCronTriggerDefinition.EXPRESSION, IcCubeSchedulerDefinitionErrorCode.CRON_EXPRESSION_INVALID, cronExpression, message);
         }
      }
   }

}
