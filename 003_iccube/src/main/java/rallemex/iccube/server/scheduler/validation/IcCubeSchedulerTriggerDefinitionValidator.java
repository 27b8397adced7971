/*
 * Base for all trigger validators, typed so the owner is always a job definition. Its own
 * doValidate adds nothing, and subclasses call super before adding their checks. It also provides
 * range checks for hour and minute fields that subclasses can use.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.property.CdProperty;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeSchedulerTriggerDefinitionValidator<MODEL extends IcCubeSchedulerTriggerDefinition>
        extends IcCubeSchedulerAbstractDefinitionValidator<IcCubeSchedulerJobDefinition, MODEL> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, MODEL me) {
        // do nothing
    }

    /**
     * Valid hours are 0 to 23 inclusive, so 23 passes while 24 or -1 adds HOURS_INVALID with the
     * value against the given property.
     */
    protected void validateHours(IcCubeSchedulerDefinitionValidationContext context, CdProperty property, int hours) {
        if (hours < 0 || hours > 23) {
            context.addError(property, IcCubeSchedulerDefinitionErrorCode.HOURS_INVALID, hours);
        }
    }

    /**
     * Valid minutes are 0 to 59 inclusive, so 60 adds MINUTES_INVALID with the bad value against
     * the given property.
     */
    protected void validateMinutes(IcCubeSchedulerDefinitionValidationContext context, CdProperty property, int minutes) {
        if (minutes < 0 || minutes > 59) {
            context.addError(property, IcCubeSchedulerDefinitionErrorCode.MINUTES_INVALID, minutes);
        }
    }
}
