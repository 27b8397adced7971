/*
 * Describes daily-hours scheduler triggers as the "triggerDailyHours" model type, declaring three
 * properties: a run-on-startup boolean plus start and end hours typed as integers.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyHoursTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerDailyHoursTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerDailyHoursTriggerDefinition> {

    public UxSchedulerDailyHoursTriggerModelType() {
        super("triggerDailyHours", IcCubeSchedulerDailyHoursTriggerDefinition.class);
    }

    /**
     * Neither the owner nor the model is read, so new and existing triggers get the same three
     * properties. All three pass identical flags to addProperty.
     */
    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerDailyHoursTriggerDefinition model) {
        addProperty(context, IcCubeSchedulerDailyHoursTriggerDefinition.RUN_ON_STARTUP, UxFieldTypes.BOOLEAN, true, false, true);
        addProperty(context, IcCubeSchedulerDailyHoursTriggerDefinition.START_TIME_HOUR, UxFieldTypes.INTEGER, true, false, true);
        addProperty(context, IcCubeSchedulerDailyHoursTriggerDefinition.END_TIME_HOUR, UxFieldTypes.INTEGER, true, false, true);
    }

}
