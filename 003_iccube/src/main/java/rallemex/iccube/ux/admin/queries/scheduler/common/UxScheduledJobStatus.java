/*
 * How a job shows in the UI: switched off, active or finished.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

public enum UxScheduledJobStatus {
	DISABLED
	, ENABLED
	, DONE
}
