/*
 * Describes the download-links-overview query, which needs nothing beyond the schema id and
 * produces a UxDownloadLinksOverviewQuery. It marks its reply as attached, matching the file
 * attachment that the query returns on success, and builds the UI action that triggers it.
 */
package rallemex.iccube.ux.builder.queries.facts;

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

public class UxDownloadLinksOverviewQueryMeta extends UxSchemaBuilderQueryMeta
{
    public static final UxDownloadLinksOverviewQueryMeta DownloadLinksOverview =
        new UxDownloadLinksOverviewQueryMeta();

    public UxDownloadLinksOverviewQueryMeta()
    {
        super(UxConsoleConstants.QueryName.DownloadLinksOverview);
    }

    @Override
    public boolean isReplyAttached()
    {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
        throws UxQueryParserException
    {
        // The parser reads only the request id; the schema id has already been resolved by the
        // base meta.
        return new UxDownloadLinksOverviewQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId)
    {
        // Unlike the delete action, this one sets no confirmation, URL or continuation, only a
        // placement of 1.
        return new UxActionBuilder(context, DownloadLinksOverview, schemaId).withPlacement(1).build();
    }
}
