/*
 * Validates a daily trigger's optional days-of-month list and its required hour:minute time,
 * recording each problem as an error in the context rather than throwing.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Daily trigger definition validator.
 */
public class IcCubeSchedulerDailyTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerDailyTriggerDefinition> {

   /**
    * Implement validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Item.
    */
   @Override
   protected void doValidate(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, @NotNull IcCubeSchedulerDailyTriggerDefinition me) {
      super.doValidate(context, owner, me);

      /* Check days of month */
      if (CdStringUtils.isNotNullAndNotBlank(me.getDaysOfMonth())) { // CHECKSTYLE:OFF
         String days = me.getDaysOfMonth(); // CHECKSTYLE:ON
         // Example: "1,15,0" stops at the 0 with one error, and "1,x" or "1, 2" fails to parse
         // (parseInt does not trim spaces) and also gives one error. Only zero and non-numeric
         // entries are rejected here.
         String[] parts = days.split(","); // CHECKSTYLE:OFF
         if (parts != null && parts.length > 0) {
            try {
               for (String part : parts) { // CHECKSTYLE:ON
                  int val = Integer.parseInt(part);
                  if (val == 0) {
                     context.addError(IcCubeSchedulerDailyTriggerDefinition.DAYS_OF_MONTH, IcCubeSchedulerDefinitionErrorCode.DAYS_OF_MONTH_INVALID, days);
                     break;
                  }
               }
            } catch (NumberFormatException ex) {
               context.addError(IcCubeSchedulerDailyTriggerDefinition.DAYS_OF_MONTH, IcCubeSchedulerDefinitionErrorCode.DAYS_OF_MONTH_INVALID, days);
            }
         }
      }

      /* Check time hour minute */
      if (validateNotBlankField(context, IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, me.getTimeHourMinute())) { // CHECKSTYLE:OFF
         String time = me.getTimeHourMinute(); // CHECKSTYLE:ON
         // Exactly two parts are required. "9:30" gives hour 9 and minute 30, while "9", "9:"
         // (split drops the trailing empty part) and "9:30:00" go to the else branch.
         String[] parts = time.split(":"); // CHECKSTYLE:OFF
         if (parts != null && parts.length == 2) {
            try {
               String hours = parts[0]; // CHECKSTYLE:OFF
               int h = Integer.valueOf(hours); // CHECKSTYLE:ON
               // Hours are checked before minutes are parsed, so a value like "25:xx" can add both
               // an hour error and the format error below.
               validateHours(context, IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, h);

               String minutes = parts[1]; // CHECKSTYLE:OFF
               int m = Integer.valueOf(minutes); // CHECKSTYLE:ON
               validateMinutes(context, IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, m);
            } catch (NumberFormatException ex) {
               context.addError(IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, IcCubeSchedulerDefinitionErrorCode.HOURS_MINUTES_INVALID, time);
            }
         } else {
            context.addError(IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, IcCubeSchedulerDefinitionErrorCode.HOURS_MINUTES_INVALID, time);
         }
      }
   }

}
