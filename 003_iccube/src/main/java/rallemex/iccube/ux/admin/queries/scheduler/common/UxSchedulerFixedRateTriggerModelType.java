/*
 * Describes fixed-rate scheduler triggers as the "triggerFixedRate" model type, with an integer
 * initial delay, an integer period and a unit chosen from java.util.concurrent.TimeUnit.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerFixedRateTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerFixedRateTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerFixedRateTriggerDefinition> {

    public UxSchedulerFixedRateTriggerModelType() {
        super("triggerFixedRate", IcCubeSchedulerFixedRateTriggerDefinition.class);
    }

    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerFixedRateTriggerDefinition model) {
        // The Babylon service comes from the query context and is needed only to build the enum
        // field type for the time unit.
        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context, IcCubeSchedulerFixedRateTriggerDefinition.INITIAL_DELAY, UxFieldTypes.INTEGER, true, false, true);
        addProperty(context, IcCubeSchedulerFixedRateTriggerDefinition.PERIOD, UxFieldTypes.INTEGER, true, false, true);
        // The ENUM field type is built over TimeUnit, whose seven constants run from NANOSECONDS
        // to DAYS.
        addProperty(context, IcCubeSchedulerFixedRateTriggerDefinition.TIME_UNIT, UxFieldTypes.ENUM(babylon, TimeUnit.class), true, false, true);
    }

}
