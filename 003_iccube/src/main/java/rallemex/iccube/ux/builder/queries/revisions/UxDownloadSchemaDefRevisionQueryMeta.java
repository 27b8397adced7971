/*
 * Describes the download query for a schema revision. One shared instance parses the revFileName
 * parameter into a UxDownloadSchemaDefRevisionQuery and builds the action that triggers it. It
 * also declares its reply as attached, which matches the attachment reply the query returns, and
 * files itself under the revisions group.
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

public class UxDownloadSchemaDefRevisionQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxDownloadSchemaDefRevisionQueryMeta DownloadSchemaDefRevision = new UxDownloadSchemaDefRevisionQueryMeta();

    protected UxDownloadSchemaDefRevisionQueryMeta() {
        super(UxConsoleConstants.QueryName.DownloadSchemaDefRevision);
    }

    @Override
    public String[] getGroup() {
        return new String[] { "revisions" };
    }

    @Override
    public boolean isReplyAttached() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The name must equal the field name used in createAction, so the action's prefilled value
        // reaches the query.
        final String revFileName = params.getExistingStringParameter("revFileName");
        return new UxDownloadSchemaDefRevisionQuery(this, params.getRequestId(), schemaId, revFileName);
    }

    /**
     * Builds an action whose only field is revFileName, prefilled with the given name. The result
     * is marked nullable, and createUseCase adds it to its action list as is.
     */
    @Nullable
    static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, String revFileName) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        return new UxActionBuilder(queryContext, DownloadSchemaDefRevision, schemaId)
            .withParams(new UxField(babylon, "revFileName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(revFileName)))
            .build();
    }
}
