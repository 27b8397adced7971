/*
 * Describes one-shot scheduler triggers as the "triggerOnce" model type, with the same two
 * properties as the on-data-changed type: an integer delay and a TimeUnit unit.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnceTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerOnceTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerOnceTriggerDefinition> {

    public UxSchedulerOnceTriggerModelType() {
        super("triggerOnce", IcCubeSchedulerOnceTriggerDefinition.class);
    }

    /**
     * Neither the owner nor the model is read, so the properties are the same for new and existing
     * triggers.
     */
    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerOnceTriggerDefinition model) {
        // The Babylon service comes from the context and is passed to ENUM, so the unit field
        // lists the TimeUnit constants.
        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context, IcCubeSchedulerOnceTriggerDefinition.DELAY, UxFieldTypes.INTEGER, true, false, true);
        addProperty(context, IcCubeSchedulerOnceTriggerDefinition.TIME_UNIT, UxFieldTypes.ENUM(babylon, TimeUnit.class), true, false, true);
    }

}
