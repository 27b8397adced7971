/*
 * Checks a fixed-rate trigger: the base trigger checks run first, then the period must be positive
 * and the time unit must be set.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerFixedRateTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerFixedRateTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerFixedRateTriggerDefinition> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, IcCubeSchedulerFixedRateTriggerDefinition me) {
        super.doValidate(context, owner, me);
        int period = me.getPeriod();
        // Zero counts as invalid here, so a period of 0 adds PERIOD_INVALID against the PERIOD
        // property, as does -3.
        if (period <= 0) {
            context.addError(IcCubeSchedulerFixedRateTriggerDefinition.PERIOD, IcCubeSchedulerDefinitionErrorCode.PERIOD_INVALID, period);
        }
        // The time unit is checked even when the period already failed, so both errors can be
        // reported together.
        validateNotNullField(context, IcCubeSchedulerFixedRateTriggerDefinition.TIME_UNIT, me.getTimeUnit());
    }
}
