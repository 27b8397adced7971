/*
 * Base class for scheduled jobs. It holds the scheduler kind and at most one attached out-of-band
 * job. Attaching a job cancels any previous one, onTaskDone clears it, and isBoundTo and getMode
 * look through to it. The reference is volatile, and each method reads it once into a local, so a
 * concurrent attach or clear cannot swap it between the null check and its use. Subclasses supply
 * the definition, the trigger, the state and the error reporting.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;

import org.jetbrains.annotations.Nullable;

@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
public abstract class IcCubeSchedulerJob {
	protected final IcCubeSchedulerKind kind;
	/**
	 * Written by attachOutOfBandJob and cleared by onTaskDone. Null means no out-of-band job is
	 * attached.
	 */
	private volatile @Nullable IcCubeSchedulerJob outOfBandJob;

	public IcCubeSchedulerJob(IcCubeSchedulerKind kind) {
		this.kind = kind;
	}

	/**
	 * Does nothing by default; subclasses may override.
	 */
	public void waitForCompletion() {
	}

	/**
	 * Compares the uuids of the two definitions with Objects.equals, so two null uuids also count
	 * as attached. The field itself is not consulted.
	 */
	public boolean isAttachedTo(IcCubeSchedulerJob outOfBand) {
		IcCubeSchedulerJobDefinition def = getDefinition();
		IcCubeSchedulerJobDefinition otherDef = outOfBand.getDefinition();
		return Objects.equals(def.getUuid(), otherDef.getUuid());
	}

	/**
	 * Cancels any previously attached out-of-band job and attaches the given one.
	 */
	public void attachOutOfBandJob(IcCubeSchedulerJob outOfBand) {
		IcCubeSchedulerJob job = outOfBandJob;
		if (job != null) {
			try {
				OlapLoggers.SCHEDULER.info(this.kind.logName() + " out-of-band cancel for " + getScheduledInfoForLogging());
				job.cancel();
			} catch (RuntimeException ignored) {
			}
		}
		OlapLoggers.SCHEDULER.info(this.kind.logName() + " out-of-band attached for " + getScheduledInfoForLogging());
		outOfBandJob = outOfBand;
	}

	/**
	 * The base job itself is never bound to a future; only an attached out-of-band job can be.
	 */
	public boolean isBoundTo(ScheduledFuture<?> future) {
		IcCubeSchedulerJob job = outOfBandJob;
		return (job != null) && job.isBoundTo(future);
	}

	/**
	 * The field is cleared whatever the future is, because the future is not compared. The
	 * completion is logged only when a job was attached.
	 */
	public void onTaskDone(ScheduledFuture<?> future) {
		IcCubeSchedulerJob job = outOfBandJob;
		if (job != null) {
			OlapLoggers.SCHEDULER.info(this.kind.logName() + " out-of-band completed for " + getScheduledInfoForLogging());
		}
		outOfBandJob = null;
	}

	public abstract void cancel();

	public abstract IcCubeSchedulerJobDefinition getDefinition();

	public abstract boolean isDone();

	public abstract boolean isEnabled();

	@Nullable
	public final IcCubeSchedulerJobLogicMode getOutOfBandMode() {
		IcCubeSchedulerJob job = outOfBandJob;
		if (job != null) {
			return job.getMode();
		}
		return null;
	}


	@Nullable
	public IcCubeSchedulerJobLogicMode getMode() {
		IcCubeSchedulerJob job = outOfBandJob;
		if (job != null) {
			return job.getMode();
		}
		return null;
	}

	public abstract IcCubeSchedulerTriggerDefinition getTrigger();

	public abstract String getScheduledInfoForLogging();

	public abstract boolean isForDefinition(String definitionUuid);

	public abstract boolean isForLoadSchema(File backups, File factory);

	/**
	 * Returns -1 unless a subclass overrides it.
	 */
	public long getNextScheduledTimeMS() {
		return -1;
	}

	@Nullable
	public abstract String getLatestRequestUuid();

	public abstract boolean isOnError();

	public @Nullable GwtSchemaLoadStatus getLatestLoadStatus() {
		return null;
	}

	public abstract List<OlapContextualError> getErrors();
}
