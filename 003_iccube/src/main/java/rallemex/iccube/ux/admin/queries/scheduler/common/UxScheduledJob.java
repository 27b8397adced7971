/*
 * Snapshot of a scheduler job's state for display, built once from a runtime job and never changed
 * afterwards. create derives the status, the mode, the next trigger time in both milliseconds and
 * formatted text, the latest request id and any errors. UxScheduledJobModelType exposes part of
 * these fields through the property descriptors declared here, which read the fields directly.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadProperty;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJob;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJobLogicMode;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import static rallemex.common.property.CdProperty.Access.FIELD;
import static rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobStatus.DISABLED;
import static rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobStatus.DONE;
import static rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobStatus.ENABLED;

/**
 * Represents a scheduled job in the UI.
 * Examples: <p/>
 * - disabled
 * - enabled
 * - idle
 * - processing
 */
public class UxScheduledJob {

	/**
	 * Each string matches a private field name below and is read with FIELD access, so a field and
	 * its string must be renamed together.
	 */
	public static final CdProperty STATUS = new CdReadProperty(UxScheduledJob.class, "status", FIELD);
	public static final CdProperty NEXT_TRIGGER_TIME = new CdReadProperty(UxScheduledJob.class, "nextTriggerTime", FIELD);
	public static final CdProperty LATEST_REQUEST_UUID = new CdReadProperty(UxScheduledJob.class, "latestRequestUUID", FIELD);
	public static final CdProperty ERRORS = new CdReadProperty(UxScheduledJob.class, "errors", FIELD);

	private final UxScheduledJobStatus status;
	@Nullable
	private final UxScheduledJobMode mode;
	private final long nextTriggerTimeMS;
	private final String nextTriggerTime;
	@Nullable
	private final String latestRequestUUID;
	@Nullable
	private final UxValidationResult errors;

	@SuppressWarnings("UnusedDeclaration")
	private UxScheduledJob() {
		this.status = null;
		this.mode = null;
		this.nextTriggerTimeMS = -1;
		this.nextTriggerTime = null;
		this.latestRequestUUID = null;
		this.errors = null;
	}

	/**
	 * Stands for a job with no trigger information: -1 milliseconds and "-" as the displayed next
	 * time.
	 */
	public UxScheduledJob(UxScheduledJobStatus status) {
		this(status, null, -1, "-", null, null);
	}

	private UxScheduledJob(UxScheduledJobStatus status
			, @Nullable UxScheduledJobMode mode
			, long nextTriggerTimeMS
			, String nextTriggerTime
			, @Nullable String latestRequestUUID
			, @Nullable UxValidationResult errors) {
		this.status = status;
		this.mode = mode;
		this.nextTriggerTimeMS = nextTriggerTimeMS;
		this.nextTriggerTime = nextTriggerTime;
		this.latestRequestUUID = latestRequestUUID;
		this.errors = errors;
	}

	/**
	 * A null job is shown as DISABLED. Otherwise a disabled definition gives DISABLED even for a
	 * finished job, and an enabled one gives DONE or ENABLED depending on job.isDone().
	 */
	public static UxScheduledJob create(UxQueryContext context, @Nullable IcCubeSchedulerJob job) {
		if (job == null) {
			return new UxScheduledJob(DISABLED);
		}
		IcCubeSchedulerJobDefinition def = job.getDefinition();
		boolean disabled = !def.isEnabled();
		UxScheduledJobStatus status;
		if (disabled) {
			status = DISABLED;
		}
		else {
			status = job.isDone() ? DONE : ENABLED;
		}
		// A disabled job reports its out-of-band mode, as a manual run for example, because it has
		// no regular schedule to run in.
		IcCubeSchedulerJobLogicMode mode = disabled ? job.getOutOfBandMode() : job.getMode();
		UxScheduledJobMode modeUX = null;
		if (mode != null) {
			modeUX = mode.toUX();
		}
		// A finished job uses -1 so that no next time is shown; the -1 check on the next line also
		// covers -1 returned by the job itself.
		long nextTriggerMS = !job.isDone() ? job.getNextScheduledTimeMS() : -1;
		Date nextTriggerDate = nextTriggerMS != -1 ? new Date(nextTriggerMS) : null;
		String nextTriggerTime = UxUtils.formatNextTimeServer(context.getUxBabylonService(), nextTriggerDate);
		String latestRequestUUID = job.getLatestRequestUuid();
		List<OlapContextualError> contextErrors = job.getErrors();
		// Errors are converted only when the list is non-empty, so errors stays null for both a
		// null list and an empty list.
		UxValidationResult errors = contextErrors != null && !contextErrors.isEmpty()
				? UxUtils.setupValidationResult(context, context.getOlapBabylonService(), contextErrors)
				: null;
		return new UxScheduledJob(status, modeUX, nextTriggerMS, nextTriggerTime, latestRequestUUID, errors);
	}

	public UxScheduledJobStatus getStatus() {
		return status;
	}

	@Nullable
	public UxScheduledJobMode getMode() {
		return mode;
	}

	@Nullable
	public String getLatestRequestUUID() {
		return latestRequestUUID;
	}

	public long getNextTriggerTimeMS() {
		return nextTriggerTimeMS;
	}

	public String getNextTriggerTime() {
		return nextTriggerTime;
	}

	/**
	 * False when there are no errors, and also when the converted result reports none.
	 */
	public boolean hasErrors() {
		return errors != null && errors.hasErrors();
	}
}
