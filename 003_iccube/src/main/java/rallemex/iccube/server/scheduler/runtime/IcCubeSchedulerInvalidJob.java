/*
 * Represents, inside the scheduler, a job whose definition came with errors, and carries that
 * definition plus the error list. It always reports itself done, disabled and on error. Cancel
 * does nothing, it never matches a load schema and it has no request uuid. Matching and logging go
 * by the definition's uuid.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.jetbrains.annotations.Nullable;

/**
 * A scheduled job that has errors.
 */
@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
public class IcCubeSchedulerInvalidJob extends IcCubeSchedulerJob {
	private final IcCubeSchedulerJobDefinition definition;
	/**
	 * Filled once by either constructor. getErrors hands out this same list rather than a copy.
	 */
	private final List<OlapContextualError> errors = new ArrayList<>();

	public IcCubeSchedulerInvalidJob(IcCubeSchedulerKind kind, IcCubeSchedulerJobDefinition definition, List<? extends OlapContextualError> errors) {
		super(kind);
		this.definition = definition;
		this.errors.addAll(errors);
	}

	public IcCubeSchedulerInvalidJob(IcCubeSchedulerKind kind, IcCubeSchedulerJobDefinition definition, OlapContextualError error) {
		super(kind);
		this.definition = definition;
		this.errors.add(error);
	}

	@Override
	public void cancel() {
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public IcCubeSchedulerJobDefinition getDefinition() {
		return this.definition;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public IcCubeSchedulerTriggerDefinition getTrigger() {
		return this.definition.getTrigger();
	}

	@Override
	public boolean isBoundTo(ScheduledFuture<?> future) {
		// Uses the base behaviour: this is true only while an attached out-of-band job is bound to
		// the given future.
		return super.isBoundTo(future);
	}

	@Override
	public String getScheduledInfoForLogging() {
		return this.definition.getUuid();
	}

	@Override
	public boolean isForDefinition(String definitionUuid) {
		// Compares against the definition's own uuid, so a null argument gives false.
		return this.definition.getUuid().equals(definitionUuid);
	}

	@Override
	public boolean isForLoadSchema(File backups, File factory) {
		return false;
	}

	@Override
	@Nullable
	public String getLatestRequestUuid() {
		return null;
	}

	@Override
	public boolean isOnError() {
		return true;
	}

	@Override
	public List<OlapContextualError> getErrors() {
		return this.errors;
	}
}
