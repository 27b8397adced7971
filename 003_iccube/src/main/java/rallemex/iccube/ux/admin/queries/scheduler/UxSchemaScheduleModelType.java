/*
 * Declares the editable model shown for a load-schema job definition. doSetupProperties registers
 * each property under one of three groups: general, trigger and schema. Each property is keyed by
 * a name constant of the job definition classes and is given a field type or a nested model type.
 * Two schema properties also get completion actions, so the client can ask for candidate values.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobModelType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxSchemaScheduleModelType extends UxModelType<IcCubeSchedulerLoadSchemaJobDefinition>
{
	/**
	 * Group keys passed as the second argument of addProperty; each property below uses one of
	 * these three.
	 */
	public final static String GROUP_GENERAL = "group.scheduleGeneral";
	public final static String GROUP_TRIGGER = "group.scheduleTrigger";
	public final static String GROUP_SCHEMA = "group.scheduleSchema";

	public UxSchemaScheduleModelType()
	{
		// Binds the model type name "schemaSchedule" to the IcCubeSchedulerLoadSchemaJobDefinition
		// class.
		super("schemaSchedule", IcCubeSchedulerLoadSchemaJobDefinition.class);
	}

	@Override
	protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable IcCubeSchedulerLoadSchemaJobDefinition model)
	{
		// The same properties are registered whatever model or modelOwner is given, including
		// null.
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.UUID_, UxFieldTypes.STRING, true, true, true);
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.DESCRIPTION, UxFieldTypes.STRING, true, false, true);
		// Uses the nested model from UxScheduledJobModelType and passes four flags instead of
		// three. UxSchemaScheduleQuery fills this data through setScheduledInfo before conversion.
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.SCHEDULED_INFO, UxScheduledJobModelType.create(context), false, true, true, false);
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.ENABLED, UxFieldTypes.BOOLEAN, true, false, false);
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.CONTINUE_ON_ERROR, UxFieldTypes.BOOLEAN, true, false, false);
		addProperty(context, GROUP_GENERAL, IcCubeSchedulerLoadSchemaJobDefinition.CONTINUE_ON_INCR_LOAD_DEACTIVATED, UxFieldTypes.BOOLEAN, true, false, false);
		// The trigger model is built for the SCHEMAS kind, matching the scheduler the queries in
		// this package use.
		addProperty(context, GROUP_TRIGGER, IcCubeSchedulerJobDefinition.TRIGGER, UxAbstractSchedulerTriggerModelType.create(context, IcCubeSchedulerKind.SCHEMAS), true, false, true);
		// Adds a completion action over deployed schema definition files to this STRING property.
		addProperty(context, GROUP_SCHEMA, IcCubeSchedulerLoadSchemaJobDefinition.SCHEMA_FACTORY, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.deployedSchemaDefFile), true, true, false, true);
		addProperty(context, GROUP_SCHEMA, IcCubeSchedulerLoadSchemaJobDefinition.FULL_LOAD, UxFieldTypes.BOOLEAN, true, false, false);
		addProperty(context, GROUP_SCHEMA, IcCubeSchedulerLoadSchemaJobDefinition.KEEP_MDX_RESULT_CACHE, UxFieldTypes.BOOLEAN, true, false, false);
		// Completion here is over schema snapshots. Unlike SCHEMA_FACTORY, the last flag is false.
		addProperty(context, GROUP_SCHEMA, IcCubeSchedulerLoadSchemaJobDefinition.OFFLINE, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.schemaSnapshot), true, true, false, false);
		addProperty(context, GROUP_SCHEMA, IcCubeSchedulerLoadSchemaJobDefinition.GENERATE_OFFLINE, UxFieldTypes.BOOLEAN, true, false, false);
	}
}
