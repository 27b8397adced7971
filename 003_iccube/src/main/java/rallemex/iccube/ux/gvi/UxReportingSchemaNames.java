/*
 * Reply payload holding the authorized schema names exactly as given, in a public final field.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxReportingSchemaNames extends UxActionResult {

	public final List<String> names;

	public UxReportingSchemaNames(List<String> names) {
		this.names = names;
	}
	
}
