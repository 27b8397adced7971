/*
 * Immutable record of one job run, holding the start time in milliseconds and an optional request
 * uuid. Subclasses define what happens through onBusinessLogicCompleted once the business logic
 * has returned.
 */
package rallemex.iccube.server.scheduler.runtime;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeSchedulerJobRunInfo {
	private final long startTimeMs;
	private final @Nullable String requestUuid;

	public IcCubeSchedulerJobRunInfo(long startTimeMs, @Nullable String requestUuid) {
		this.startTimeMs = startTimeMs;
		this.requestUuid = requestUuid;
	}

	public long getStartTimeMs() {
		return this.startTimeMs;
	}

	public @Nullable String getRequestUuid() {
		return this.requestUuid;
	}

	public abstract void onBusinessLogicCompleted(IcCubeSchedulerJobRunnable runnable);

	@Override
	public String toString() {
		// Prints the start time as a Date followed by " / " and the uuid, which shows as "null"
		// when absent.
		return new Date(this.startTimeMs) + " / " + this.requestUuid;
	}
}
