/*
 * Runnable that the scheduler executes for one job. During a run it sets the mode to PROCESSING,
 * calls the business logic, stores the returned run record in a bounded history with the newest
 * first, and then hands the record back through onBusinessLogicCompleted. Failures are logged and
 * rethrown as IcCubeSchedulerJobRunnableException. The history is guarded by synchronizing on the
 * list, while the mode is volatile so readers on other threads see the current value.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;

import java.util.LinkedList;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerJobRunnable implements Runnable {
	public static final int MAX_HISTORICAL_RUN_COUNT = 32;
	private final IcCubeEngine engine;
	private final @Nullable OlapTenant tenant;
	private final IcCubeSchedulerJobBusinessLogic businessLogic;
	private final boolean runNOW;
	/**
	 * Newest run first, holding at most MAX_HISTORICAL_RUN_COUNT entries. A run that throws is
	 * never added.
	 */
	private final LinkedList<IcCubeSchedulerJobRunInfo> validRuns = new LinkedList<>();
	private volatile IcCubeSchedulerJobLogicMode mode;

	public IcCubeSchedulerJobRunnable(IcCubeEngine engine, @Nullable OlapTenant tenant, IcCubeSchedulerJobBusinessLogic businessLogic, boolean runNOW) {
		this.engine = engine;
		this.tenant = tenant;
		this.businessLogic = businessLogic;
		this.runNOW = runNOW;
		this.mode = IcCubeSchedulerJobLogicMode.IDLE;
	}

	public IcCubeSchedulerKind kind() {
		return this.businessLogic.kind();
	}

	public @Nullable OlapTenant getTenant() {
		return this.tenant;
	}

	public IcCubeSchedulerJobDefinition getJobDefinition() {
		return this.businessLogic.getJobDefinition();
	}

	public IcCubeSchedulerJobBusinessLogic getBusinessLogic() {
		return this.businessLogic;
	}

	public IcCubeSchedulerJobLogicMode getMode() {
		return this.mode;
	}

	@Override
	public void run() {
		// The finally block puts the mode back to IDLE even when the run fails.
		this.mode = IcCubeSchedulerJobLogicMode.PROCESSING;
		try {
			final IcCubeSchedulerJobDefinition jobDefinition = getJobDefinition();
			try {
				OlapLoggers.SCHEDULER.info(this.kind().logName() + " running : " + jobDefinition.getInfoForLogging());
				if (jobDefinition instanceof IcCubeSchedulerLoadSchemaJobDefinition load) {
					OlapLoggers.CHECKPOINTS.info(
						"[ic3] %s running : %s".formatted(this.kind().logName(), jobDefinition.getInfoForLogging()));
				}
				final IcCubeSchedulerJobRunInfo run = this.businessLogic.run(this.engine);
				synchronized (this.validRuns) {
					this.validRuns.addFirst(run);
					// Trims from the oldest end: when a 33rd record is added, the oldest one is
					// dropped and 32 remain.
					while (this.validRuns.size() > MAX_HISTORICAL_RUN_COUNT) {
						this.validRuns.removeLast();
					}
				}
				// Called after the record is stored and outside the lock, so the callback can read
				// the history without blocking.
				run.onBusinessLogicCompleted(this);
			} catch (RuntimeException unexpected) {
				// An exception that is already of the runnable exception type is rethrown
				// unchanged. Any other runtime failure is wrapped once, so callers always get that
				// single type.
				if (unexpected instanceof IcCubeSchedulerJobRunnableException) {
					String message = "%s task processing completed on error : task details : %s"
						.formatted(this.kind().logName(), jobDefinition.getInfoForLogging());
					OlapLoggers.SCHEDULER.warn(message, unexpected);
					throw unexpected;
				}
				String message = "%s task processing completed on unexpected error : task details : %s"
					.formatted(this.kind().logName(), jobDefinition.getInfoForLogging());
				OlapLoggers.SCHEDULER.warn(message, unexpected);
				throw new IcCubeSchedulerJobRunnableException(this, unexpected);
			}
		} finally {
			this.mode = IcCubeSchedulerJobLogicMode.IDLE;
		}
	}

	/**
	 * Returns the request uuid of the newest recorded run. It is null when no run has completed or
	 * when that run had no uuid.
	 */
	public @Nullable String getLatestRequestUuid() {
		synchronized (this.validRuns) {
			if (this.validRuns.isEmpty()) {
				return null;
			}
			IcCubeSchedulerJobRunInfo run = this.validRuns.getFirst();
			return run.getRequestUuid();
		}
	}

	/**
	 * Looks only at the newest run. If that run is not a load-schema run, the result is null even
	 * when older load-schema runs exist.
	 */
	public @Nullable GwtSchemaLoadStatus getLatestLoadStatus() {
		synchronized (this.validRuns) {
			if (this.validRuns.isEmpty()) {
				return null;
			}
			IcCubeSchedulerJobRunInfo run = this.validRuns.getFirst();
			if (run instanceof IcCubeSchedulerLoadSchemaJobRunInfo runL) {
				return runL.getStatus();
			} else {
				return null;
			}
		}
	}

	@Override
	public String toString() {
		return getJobDefinition().getInfoForLogging();
	}
}
