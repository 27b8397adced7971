/*
 * Singleton metadata for the thread-dump admin query: it marks the reply as an attachment, builds
 * a UxThreadDumpQuery carrying the request id, and creates the UI action that triggers the dump.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxThreadDumpQueryMeta extends UxRuntimeQueryMeta {
    /**
     * Single shared instance; the private constructor means no other instance exists.
     */
    public static final UxThreadDumpQueryMeta ThreadDump = new UxThreadDumpQueryMeta();

    private UxThreadDumpQueryMeta() {
        super(UxConsoleConstants.QueryName.ThreadDump);
    }

    @Override
    public boolean isReplyAttached() {
        // The query answers with a file attachment rather than a payload, hence true.
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        return new UxThreadDumpQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        return new UxActionBuilder(context, ThreadDump).build();
    }
}
