/*
 * Builds the field type that lets a user pick a job trigger, and serves as the shared base for
 * each trigger's model type. The set of trigger kinds offered depends on the scheduler kind. Each
 * option is created from its server definition class through the context's model type repository.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyHoursTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerFixedRateTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnceTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import static rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind.ALERTS;
import static rallemex.iccube.ux.common.field.UxFieldTypes.MODEL;

/**
 * Common base class for the job trigger types.
 */
public abstract class UxAbstractSchedulerTriggerModelType<S extends IcCubeSchedulerTriggerDefinition<S>> extends UxModelType<S> {

	/**
	 * The persistent id names this model type, and the class ties it to the server trigger
	 * definition it edits.
	 */
	public UxAbstractSchedulerTriggerModelType(String persistentId, Class<S> serverModelClass) {
		super(persistentId, serverModelClass);
	}

	/**
	 * For ALERTS the choice is cron, fixed rate, daily, daily hours, once and on-data-changed. Any
	 * other kind gets cron, continuous, fixed rate, daily, daily hours and once, so only alerts
	 * can react to data changes and only non-alert schedulers can run continuously.
	 */
	public static UxFieldType create(UxQueryContext context, IcCubeSchedulerKind kind) {
		UxModeTypeRepository repository = context.getUxModelTypeRepository();
		if (kind == ALERTS) {
			return MODEL(context
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerCronTriggerDefinition.class)
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerFixedRateTriggerDefinition.class)
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerDailyTriggerDefinition.class)
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerDailyHoursTriggerDefinition.class)
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerOnceTriggerDefinition.class)
					, repository.createTypeFromServerModelClass(context, IcCubeSchedulerOnDataChangedTriggerDefinition.class)
			);
		}
		// The order of the arguments is the order in which the trigger kinds are offered.
		return MODEL(context
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerCronTriggerDefinition.class)
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerContinuousTriggerDefinition.class)
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerFixedRateTriggerDefinition.class)
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerDailyTriggerDefinition.class)
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerDailyHoursTriggerDefinition.class)
				, repository.createTypeFromServerModelClass(context, IcCubeSchedulerOnceTriggerDefinition.class)
		);
	}
}
