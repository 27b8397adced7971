/*
 * Parses the Perms query from a required "uuid" and optional table options. It builds the use case
 * for one permissions entry page, which always carries a refresh action and adds a delete action
 * only for on-the-fly entries with a known role name. The page URL and the extra title's bookmark
 * both carry the uuid.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPermsQueryMeta extends UxAbstractRoleQueryMeta {
  public static final UxPermsQueryMeta Perms = new UxPermsQueryMeta();

  protected UxPermsQueryMeta() {
    super(UxConsoleConstants.QueryName.Perms);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Refresh is the only action a permissions entry page offers by default.
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    final String uuid = params.getExistingStringParameter("uuid");
    final UxTableOptions tableOptions = params.getTableOptions();

    return new UxPermsQuery(this, params.getRequestId(), uuid, tableOptions);
  }

  public UxUrl createQueryUrl(String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  public static UxUseCase createUseCase(UxQueryContext context, boolean isOnTheFly, String uuid, @Nullable String name) {
    // The list returned here is appended to below, so each call builds its own list from
    // createActions.
    final List<UxAction> actions = Perms.createActions(context);
    // Both conditions are needed: entries that are not on the fly never get a delete action, and a
    // null name, as after a failed lookup, also suppresses it.
    if (isOnTheFly && name != null) {
      actions.add(UxDeletePermsQueryMeta.createAction(context, uuid, name));
    }

    return new UxUseCaseBuilder(context, Perms)
        .withId(UxAdminUseCaseName.Perms)
        .withUrl(Perms.createQueryUrl(uuid))
        .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Perms),
            uuid, uuid, UxAdminUseCaseRepository.asBookmark(Perms.createQueryUrl(uuid))))
        .withActions(actions)
        .build(true);
  }
}
