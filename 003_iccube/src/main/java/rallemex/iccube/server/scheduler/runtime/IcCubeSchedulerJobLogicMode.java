/*
 * Whether a job's logic is idle or currently running. toUX maps each value to the UI mode with the
 * same name.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobMode;

public enum IcCubeSchedulerJobLogicMode {
	IDLE,
	PROCESSING;

	public UxScheduledJobMode toUX() {
		return switch (this) {
			case IDLE -> UxScheduledJobMode.IDLE;
			case PROCESSING -> UxScheduledJobMode.PROCESSING;
		};
	}
}
