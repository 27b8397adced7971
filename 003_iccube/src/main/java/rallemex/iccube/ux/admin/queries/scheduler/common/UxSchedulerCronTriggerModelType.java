/*
 * Describes cron scheduler triggers to the admin UI as the "triggerCron" model type, whose only
 * field is the cron expression, typed as a string.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerCronTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerCronTriggerDefinition> {

    public UxSchedulerCronTriggerModelType() {
        super("triggerCron", IcCubeSchedulerCronTriggerDefinition.class);
    }

    /**
     * Neither the owner nor the nullable model is read, so the same single property is declared
     * for new and existing triggers.
     */
    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerCronTriggerDefinition model) {
        addProperty(context, IcCubeSchedulerCronTriggerDefinition.EXPRESSION, UxFieldTypes.STRING, true, false, true);
    }

}
