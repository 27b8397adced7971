/*
 * Describes the bookmark query for a schema revision. One shared instance, created under its
 * console query name, parses request parameters into a UxBookmarkSchemaDefRevisionQuery and builds
 * the action that offers the query. Parsing and the action use the same two parameter names,
 * revFileName and bookmark, so the action's fields line up with what parsing reads.
 */
package rallemex.iccube.ux.builder.queries.revisions;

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

public class UxBookmarkSchemaDefRevisionQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * This shared instance serves as the meta of every parsed query and as the target of the
     * action built below; the constructor is protected, so this field is the usual way in.
     */
    public static final UxBookmarkSchemaDefRevisionQueryMeta BookmarkSchemaDefRevision = new UxBookmarkSchemaDefRevisionQueryMeta();

    protected UxBookmarkSchemaDefRevisionQueryMeta() {
        super(UxConsoleConstants.QueryName.BookmarkSchemaDefRevision);
    }

    @Override
    public String[] getGroup() {
        // Files the query under the revisions group, as every revision meta class here does.
        return new String[] { "revisions" };
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // These names must match the field names given in createAction, or values sent from the
        // action would not reach this parser.
        final String revFileName = params.getExistingStringParameter("revFileName");
        final String bookmark = params.getExistingStringParameter("bookmark");
        return new UxBookmarkSchemaDefRevisionQuery(this, params.getRequestId(), schemaId, revFileName, bookmark);
    }

    /**
     * Builds the action shown for a revision, with revFileName prefilled from the given name and
     * the bookmark field starting with an empty value. The two fields get different UxFieldMeta
     * flag sets, whose meaning UxFieldMeta defines. The result is marked nullable, and
     * createUseCase adds it to its list without a check.
     */
    @Nullable
    static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String revFileName) {
        final UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, BookmarkSchemaDefRevision, schemaId)
            .withParams(
                new UxField(babylon, "revFileName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(revFileName)),
                new UxField(babylon, "bookmark", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue())
            ).build();
    }
}
