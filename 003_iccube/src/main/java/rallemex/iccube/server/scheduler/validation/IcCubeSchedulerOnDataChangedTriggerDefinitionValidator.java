/*
 * Validates an on-data-changed trigger. It adds no checks of its own, so only the base trigger
 * validation applies.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerOnDataChangedTriggerDefinitionValidator extends IcCubeSchedulerTriggerDefinitionValidator<IcCubeSchedulerOnDataChangedTriggerDefinition> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerJobDefinition owner, IcCubeSchedulerOnDataChangedTriggerDefinition me) {
        // The base trigger validator's doValidate is empty, so this call currently reports
        // nothing.
        super.doValidate(context, owner, me);
    }
}
