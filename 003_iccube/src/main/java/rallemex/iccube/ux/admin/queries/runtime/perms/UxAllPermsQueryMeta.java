/*
 * Single meta for the all-permissions table, open to administrators only. parseQuery turns the
 * request's table options into a UxAllPermsQuery. createActions offers refresh and delete-all on
 * the view, and createAction builds the entry action bound to the AllPerms use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAllPermsQueryMeta extends UxRuntimeQueryMeta {
  public static final UxAllPermsQueryMeta AllPerms = new UxAllPermsQueryMeta();

  private UxAllPermsQueryMeta() {
    super(UxConsoleConstants.QueryName.AllPerms);
  }
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Access needs both the inherited runtime-query check and administrator rights.
    return super.isAuthorized(context) && context.isAdministrator();
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // The delete-all action is built by UxDeleteAllPermsQueryMeta and continues back to the
    // AllPerms use case when it finishes.
    return UxArrays.asList(
      UxRefreshQueryMeta.createAction(context),
      UxDeleteAllPermsQueryMeta.createAction(context)
    );
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxAllPermsQuery(this, params.getRequestId(), tableOptions);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.AllPerms);
    return new UxActionBuilder(context, AllPerms)
      .withUseCase(useCase)
      .build();
  }

}
