/*
 * Describes the tenants-file query through the shared TenantsFile instance. It turns a request
 * into a UxTenantsFileQuery that carries only the request id, and offers a refresh action on its
 * view. Its static helpers build the use case and the action that link to this query, so other
 * metas such as the tenants list can offer it as an action.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTenantsFileQueryMeta extends UxAbstractTenantQueryMeta {
  /**
   * The one shared instance that createAction and createUseCase bind to, so every action they
   * build targets the same query meta.
   */
  public static final UxTenantsFileQueryMeta TenantsFile = new UxTenantsFileQueryMeta();

  protected UxTenantsFileQueryMeta() {
    super(UxConsoleConstants.QueryName.TenantsFile);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Only the request id is taken from the parameters; no other request option affects this
    // query.
    return new UxTenantsFileQuery(this, params.getRequestId());
  }

  /**
   * Builds the use case first and attaches it, so the action opens the TenantsFile use case and
   * not a bare query.
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = createUseCase(context);
    return new UxActionBuilder(context, TenantsFile).withUseCase(useCase).build();
  }
  /**
   * Package-private so that callers in this package can reuse the same use-case definition without
   * building an action.
   */
  static UxUseCase createUseCase(UxQueryContext context) {
    return new UxUseCaseBuilder(context, TenantsFile)
        .withId(UxAdminUseCaseName.TenantsFile)
        .build(true);
  }
}
