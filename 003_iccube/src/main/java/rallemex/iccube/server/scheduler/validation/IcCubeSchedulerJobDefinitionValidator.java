/*
 * Base checks shared by all job validators: the UUID and description must not be blank and a
 * trigger must be present. When the trigger exists, validation descends into it with the job as
 * its owner, so trigger validators see the job as their parent.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeSchedulerJobDefinitionValidator<MODEL extends IcCubeSchedulerJobDefinition>
        extends IcCubeSchedulerAbstractDefinitionValidator<IcCubeSchedulerDefinition, MODEL> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinition owner, MODEL me) {
        validateNotBlankField(context, IcCubeSchedulerJobDefinition.UUID_, me.getUuid());
        validateNotBlankField(context, IcCubeSchedulerJobDefinition.DESCRIPTION, me.getDescription());
        IcCubeSchedulerTriggerDefinition trigger = me.getTrigger();
        // A missing trigger is reported here. The null guard below then keeps validation from
        // descending into a null child.
        validateNotNullField(context, IcCubeSchedulerJobDefinition.TRIGGER, trigger);
        if (trigger != null) {
            validateChild(context, me, trigger);
        }
    }
}
