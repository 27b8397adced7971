/*
 * Model type for the continuous trigger, which non-alert schedulers offer. It exposes three
 * properties of the trigger definition: initial delay, time unit and the excluding text.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

import static rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition.EXCLUDING;
import static rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition.INITIAL_DELAY;
import static rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition.TIME_UNIT;
import static rallemex.iccube.ux.common.field.UxFieldTypes.ENUM;
import static rallemex.iccube.ux.common.field.UxFieldTypes.INTEGER;
import static rallemex.iccube.ux.common.field.UxFieldTypes.STRING;

/**
 * Continuous trigger.
 */
public class UxSchedulerContinuousTriggerModelType extends UxAbstractSchedulerTriggerModelType<IcCubeSchedulerContinuousTriggerDefinition> {

	public UxSchedulerContinuousTriggerModelType() {
		super("triggerContinuous", IcCubeSchedulerContinuousTriggerDefinition.class);
	}

	@Override
	protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable IcCubeSchedulerContinuousTriggerDefinition model) {
		UxBabylonService babylon = context.getUxBabylonService();
		// The delay is a plain integer, and its meaning depends on the time unit on the next line.
		addProperty(context, INITIAL_DELAY, INTEGER, true, false, true);
		// The time unit is selected from the translated constants of
		// java.util.concurrent.TimeUnit.
		addProperty(context, TIME_UNIT, ENUM(babylon, TimeUnit.class), true, false, true);
		// The excluding value is free text, and its last flag is false, unlike the two properties
		// above.
		addProperty(context, EXCLUDING, STRING, true, false, false);
	}
}
