/*
 * Metadata for the users-file download. It flags the reply as an attachment, parses a request into
 * a UxDownloadUsersFileQuery that needs only the request id, and builds the matching console
 * action.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * To generate the file containing all users.
 */
public class UxDownloadUsersFileQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxDownloadUsersFileQueryMeta DownloadUsersFile = new UxDownloadUsersFileQueryMeta();

  protected UxDownloadUsersFileQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadUsersFile);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    return new UxDownloadUsersFileQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context) {
    return new UxActionBuilder(context, DownloadUsersFile).build();
  }
}
