/*
 * Describes the bookmark query through one shared instance that turns a request into
 * UxBookmarkSchemaDefQuery carrying the bookmark parameter. createAction builds the action that
 * asks the user for that name. The input field in createAction and the parameter read in
 * doParseQuery are both called bookmark, so renaming only one of them breaks the round trip.
 */
package rallemex.iccube.ux.builder.queries.schema;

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

public class UxBookmarkSchemaDefQueryMeta
     extends UxSchemaBuilderQueryMeta {
    /**
     * Single shared instance, also referenced by createAction.
     */
    public final static UxBookmarkSchemaDefQueryMeta BookmarkSchemaDef = new UxBookmarkSchemaDefQueryMeta();

    protected UxBookmarkSchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.BookmarkSchemaDef);
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        // The bookmark text is handed to the query exactly as read, with no trimming or other
        // checks here.
        final String bookmark = params.getExistingStringParameter("bookmark");
        return new UxBookmarkSchemaDefQuery(this, params.getRequestId(), schemaId, bookmark);
    }

    public static @Nullable UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId) {
        context.getPersistentSchemaService();
        final UxBabylonService babylon = context.getUxBabylonService();

        // The action carries one string input field named bookmark, starting from an empty value,
        // and is placed at position 1.
        return new UxActionBuilder(context, BookmarkSchemaDef, schemaId)
            .withPlacement(1)
            .withParams(new UxField(babylon,
                                    "bookmark",
                                    new UxFieldMeta(UxFieldTypes.STRING,
                                                    true,
                                                    false,
                                                    true),
                                    new UxFieldValue()))
            .build();
    }
}
