/*
 * Singleton metadata for downloading the schemas-schedule definition file. It marks the reply as
 * an attachment, parses requests into a UxDownloadSchemasScheduleFileQuery, and builds the UI
 * action for the download. Grouping and authorization come from
 * UxAbstractSchemasScheduleQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemasScheduleFileQueryMeta extends UxAbstractSchemasScheduleQueryMeta {
    public static final UxDownloadSchemasScheduleFileQueryMeta DownloadSchemasScheduleFile = new UxDownloadSchemasScheduleFileQueryMeta();

    protected UxDownloadSchemasScheduleFileQueryMeta() {
        super(UxConsoleConstants.QueryName.DownloadSchemasScheduleFile);
    }

    @Override
    public boolean isReplyAttached() {
        // True because the reply is the definition file itself, not a model payload.
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        return new UxDownloadSchemasScheduleFileQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        return new UxActionBuilder(context, DownloadSchemasScheduleFile).build();
    }
}
