/*
 * Registers the DownloadRolesFile query, marks its reply as an attachment and exposes an action
 * that triggers it.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadRolesFileQueryMeta extends UxAbstractRoleQueryMeta {

    public static final UxDownloadRolesFileQueryMeta DownloadRolesFile = new UxDownloadRolesFileQueryMeta();

    protected UxDownloadRolesFileQueryMeta() {
        super(UxConsoleConstants.QueryName.DownloadRolesFile);
    }

    @Override
    public boolean isReplyAttached() {
        // Matches the UxAttachmentReply that UxDownloadRolesFileQuery returns on success.
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        return new UxDownloadRolesFileQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // No roles-availability check is made here; that check happens in isAuthorized and again
        // when the query executes.
        return new UxActionBuilder(context, DownloadRolesFile).build();
    }
}
