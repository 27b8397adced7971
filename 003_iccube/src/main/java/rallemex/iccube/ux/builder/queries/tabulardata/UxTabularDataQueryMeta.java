/*
 * Parses and advertises the TabularData query. Parsing requires a "uuid" parameter and builds a
 * UxTabularDataQuery for it. createAction builds a generic action at placement 16 whose string
 * "uuid" field starts with an empty value. Unlike the browse action, it sets no caption, title or
 * continuation kind.
 */
package rallemex.iccube.ux.builder.queries.tabulardata;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class UxTabularDataQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxTabularDataQueryMeta TabularData = new UxTabularDataQueryMeta();

	protected UxTabularDataQueryMeta() { super(UxConsoleConstants.QueryName.TabularData); }
	
	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// Read under the same name as the action's "uuid" field, so a value filled into that field
		// reaches the query.
		final String uuid = params.getExistingStringParameter("uuid");

		return new UxTabularDataQuery(this, params.getRequestId(), schemaId, uuid);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
		final UxBabylonService babylon = context.getUxBabylonService();
		// The field meta matches the browse action's uuid field; only the value differs, an empty
		// UxFieldValue here against an explicit value there.
		return new UxActionBuilder(context, TabularData, schemaId)
				.withParams(new UxField(babylon, "uuid", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
				.withPlacement(16)
				.build();
	}
}
