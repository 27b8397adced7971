/*
 * Describes daily scheduler triggers as the "triggerDaily" model type: a run-on-startup boolean, a
 * days-of-month string and a time string.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerDailyTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerDailyTriggerDefinition> {

    public UxSchedulerDailyTriggerModelType() {
        super("triggerDaily", IcCubeSchedulerDailyTriggerDefinition.class);
    }

    /**
     * Neither the owner nor the model is read, so new and existing triggers get the same
     * properties.
     */
    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerDailyTriggerDefinition model) {
        addProperty(context, IcCubeSchedulerDailyTriggerDefinition.RUN_ON_STARTUP, UxFieldTypes.BOOLEAN, true, false, true);
        // Unlike its two siblings, this property passes false as the last addProperty flag; the
        // other flags match theirs.
        addProperty(context, IcCubeSchedulerDailyTriggerDefinition.DAYS_OF_MONTH, UxFieldTypes.STRING, true, false, false);
        addProperty(context, IcCubeSchedulerDailyTriggerDefinition.TIME_HOUR_MINUTE, UxFieldTypes.STRING, true, false, true);
    }

}
