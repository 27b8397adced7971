/*
 * Result payload holding the preview lines produced by UxCronQuery, namely fire times and then a
 * status line.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxCronSchedule extends UxActionResult {

	private final List<String> entries;

	public UxCronSchedule(List<String> entries) {
		this.entries = entries;
	}
}
