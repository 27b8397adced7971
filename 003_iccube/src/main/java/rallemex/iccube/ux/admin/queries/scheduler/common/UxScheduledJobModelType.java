/*
 * Describes the display model of a UxScheduledJob: the factory wraps it as a model field type, and
 * the properties are declared through the job's property descriptors. Only the status, the next
 * trigger time text, the latest request id and the errors are exposed; the mode and the
 * millisecond time are not.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

import static rallemex.iccube.ux.common.field.UxFieldTypes.ENUM;
import static rallemex.iccube.ux.common.field.UxFieldTypes.MODEL;
import static rallemex.iccube.ux.common.field.UxFieldTypes.STRING;
import static rallemex.iccube.ux.common.field.UxFieldTypes.VALIDATION;

/**
 * Represents the data model for scheduled jobs.
 */
public class UxScheduledJobModelType extends UxModelType<UxScheduledJob> {

	public UxScheduledJobModelType() {
		super("scheduledJob", UxScheduledJob.class);
	}

	public static UxFieldType create(UxQueryContext context) {
		UxModeTypeRepository repository = context.getUxModelTypeRepository();
		return MODEL(context, repository.createTypeFromServerModelClass(context, UxScheduledJob.class));
	}

	@Override
	protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxScheduledJob model) {
		UxBabylonService babylon = context.getUxBabylonService();
		// Status is shown as a translated enum of DISABLED, ENABLED and DONE.
		addProperty(context, UxScheduledJob.STATUS, ENUM(babylon, UxScheduledJobStatus.class), true, true, true);
		addProperty(context, UxScheduledJob.NEXT_TRIGGER_TIME, STRING, true, true, true);
		addProperty(context, UxScheduledJob.LATEST_REQUEST_UUID, STRING, true, true, true);
		// The errors property is the only one whose last flag is false, so its setting differs
		// from the three properties above.
		addProperty(context, UxScheduledJob.ERRORS, VALIDATION, true, true, false);
	}
}
