/*
 * Action result that carries one field type back to the client, stored as given.
 */
package rallemex.iccube.ux.builder.queries.type;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.field.UxFieldType;

public class UxBuilderTypeDef extends UxActionResult {

	private final UxFieldType def;

	public UxBuilderTypeDef(UxFieldType def) {
		this.def = def;
	}
}
