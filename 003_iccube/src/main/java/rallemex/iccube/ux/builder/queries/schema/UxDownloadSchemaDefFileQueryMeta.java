/*
 * Registers the schema-definition download query. It has a shared singleton, parses a request into
 * a UxDownloadSchemaDefFileQuery for a schema id, and reports its reply as attached. That matches
 * the UxAttachmentReply the query returns. The client action needs no confirmation and no
 * parameters.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaDefFileQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDownloadSchemaDefFileQueryMeta DownloadSchemaDefFile = new UxDownloadSchemaDefFileQueryMeta();

    public UxDownloadSchemaDefFileQueryMeta() {
        super(UxConsoleConstants.QueryName.DownloadSchemaDefFile);
    }

    @Override
    public boolean isReplyAttached() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        return new UxDownloadSchemaDefFileQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        // No OK/Cancel is requested, since downloading does not change the schema.
        return new UxActionBuilder(context, DownloadSchemaDefFile, schemaId).build();
    }
}
