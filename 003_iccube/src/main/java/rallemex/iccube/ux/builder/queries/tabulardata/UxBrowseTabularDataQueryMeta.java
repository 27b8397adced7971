/*
 * Parses and advertises the BrowseTabularData query. Parsing requires a "uuid" parameter and
 * always asks for converted values. The createAction overloads all end in one builder. They
 * produce either a generic action with no uuid, caption or title at placement 16, or an action for
 * a known tabular data item with translated caption and title at placement 1. Both kinds carry a
 * string "uuid" field and open their result as a dockable result.
 */
package rallemex.iccube.ux.builder.queries.tabulardata;

import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.ux.UxActionContinuationKind;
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
public class UxBrowseTabularDataQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxBrowseTabularDataQueryMeta BrowseTabularData = new UxBrowseTabularDataQueryMeta();

	protected UxBrowseTabularDataQueryMeta() { super(UxConsoleConstants.QueryName.BrowseTabularData); }
	
	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// Read under the same name as the action's "uuid" field, so the value an action carries
		// reaches the query.
		final String uuid = params.getExistingStringParameter("uuid");

		return new UxBrowseTabularDataQuery(this, params.getRequestId(), schemaId, uuid, true);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
		return createAction(context, schemaId, null, null, null, 16);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, @Nullable IOlapBuilderTabularDataDef tabularData) {
		// A missing item yields no action rather than one with an empty uuid.
		if (tabularData == null) {
			return null;
		}

		final UxBabylonService babylon = context.getUxBabylonService();
		// Caption and title use the "BrowseTabularDataEx" key with the item name as argument, and
		// the action's uuid is the item's getId().
		final String caption = babylon.translateActionCaption("BrowseTabularDataEx", tabularData.getName());
		final String title = babylon.translateActionTitle("BrowseTabularDataEx", tabularData.getName());
		return createAction(context, schemaId, tabularData.getId(), caption, title, 1);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, @Nullable String uuid, @Nullable String caption, @Nullable String title, int placement) {
		final UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, BrowseTabularData, schemaId)
				.withParams(new UxField(babylon, "uuid", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(uuid)))
				.withCaption(caption)
				.withTitle(title)
				.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
				.withPlacement(placement)
				.build();
	}
}
