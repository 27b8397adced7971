/*
 * Whether a scheduled job is waiting for its trigger or currently running.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

public enum UxScheduledJobMode {
	IDLE
	, PROCESSING
}
