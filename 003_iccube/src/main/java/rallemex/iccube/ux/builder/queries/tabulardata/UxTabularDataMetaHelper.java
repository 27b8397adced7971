/*
 * Supplies the two generic tabular data actions, browse and open; when the context has no schema
 * id both entries given to UxArrays.asList are null.
 */
package rallemex.iccube.ux.builder.queries.tabulardata;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

public abstract class UxTabularDataMetaHelper {
	private UxTabularDataMetaHelper() {}

	public static List<UxAction> createExtraActions(UxQueryContext context) {
		final UxSchemaId schemaId = context.getSchemaId();
		return UxArrays.asList(
			schemaId != null ? UxBrowseTabularDataQueryMeta.createAction(context, schemaId) : null,
			schemaId != null ? UxTabularDataQueryMeta.createAction(context, schemaId) : null
		);
	}
}
