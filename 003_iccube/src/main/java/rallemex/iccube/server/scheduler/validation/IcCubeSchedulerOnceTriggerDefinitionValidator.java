/*
 * Checks a one-time trigger: it runs the base trigger checks, then requires the time unit to be
 * set.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnceTriggerDefinition;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerOnceTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerOnceTriggerDefinition> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, IcCubeSchedulerOnceTriggerDefinition me) {
        super.doValidate(context, owner, me);
        // A null time unit is reported against the TIME_UNIT property through the shared not-null
        // check.
        validateNotNullField(context, IcCubeSchedulerOnceTriggerDefinition.TIME_UNIT, me.getTimeUnit());
    }
}
