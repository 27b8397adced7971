/*
 * Describes on-data-changed scheduler triggers as the "triggerOnDataChanged" model type, declaring
 * an integer delay and a TimeUnit-typed unit. Unlike the fixed-rate type, it has no period and no
 * initial delay.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class UxSchedulerOnDataChangedTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerOnDataChangedTriggerDefinition> {

    public UxSchedulerOnDataChangedTriggerModelType() {
        super("triggerOnDataChanged", IcCubeSchedulerOnDataChangedTriggerDefinition.class);
    }

    /**
     * Neither the owner nor the model is read, so both properties are declared the same way for
     * new and existing triggers.
     */
    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable IcCubeSchedulerOnDataChangedTriggerDefinition model) {
        // The Babylon service is taken from the context only to build the enum field type over
        // TimeUnit.
        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context, IcCubeSchedulerOnDataChangedTriggerDefinition.DELAY, UxFieldTypes.INTEGER, true, false, true);
        addProperty(context, IcCubeSchedulerOnDataChangedTriggerDefinition.TIME_UNIT, UxFieldTypes.ENUM(babylon, TimeUnit.class), true, false, true);
    }

}
