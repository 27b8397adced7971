/*
 * Describes the DocsSaveSharings request as a shared singleton. It allows only editors, turns
 * request parameters into a UxDocsSaveSharingsQuery, and builds the save action that a permissions
 * view attaches to its reply. The field names set by createAction ("content", "repositoryId",
 * "path") are the same names that parseQuery reads back, so renaming one side breaks the round
 * trip.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDocsSaveSharingsQueryMeta extends UxAbstractDocsQueryMeta {
    /**
     * Single shared instance; createAction links actions to it, so they are routed back to this
     * meta's parseQuery.
     */
    public static final UxDocsSaveSharingsQueryMeta DocsSaveSharings = new UxDocsSaveSharingsQueryMeta();

    protected UxDocsSaveSharingsQueryMeta() {
        super(UxConsoleConstants.QueryName.DocsSaveSharings);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Saving sharings needs editor rights, not just read access.
        return isEditorAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read under the name "repositoryId", which matches the field set by createAction below,
        // not the "repo" name used by the sharings view URL.
        UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
        UxDocsEntryPath path = params.getPathParameter("path");

        // A missing path reports PARAM_MISSING and an empty one reports PARAM_UNEXPECTED_VALUE
        // with "<empty>", so the client can tell the two cases apart.
        if (path == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "path");
        } else if (path.isEmpty()) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, "path", "<empty>");
        }

        // Content is optional here; the query treats null or blank as empty text.
        String content = params.getStringParameter("content");
        return new UxDocsSaveSharingsQuery(this, params.getRequestId(), repositoryType, path, content);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, UxDocsEntryPath path) {
        if (path == null) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, DocsSaveSharings)
                .withParams(
                        new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(path.toOlapPath().toSimplePath())),
                        new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue()),
                        new UxField(babylon, "repositoryId", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(repositoryType.name())),
                        new UxField(babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, false, true, true), new UxFieldValue(path))
                )
                .build();
    }
}
