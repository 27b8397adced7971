/*
 * Describes the delete-offline query as a single shared instance. It parses the name parameter
 * into a UxDeleteOfflineQuery and reuses the offline list's authorization rule. It also builds the
 * URL and the confirmable action that the offline info use case attaches.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDeleteOfflineQueryMeta extends UxAbstractSchemaQueryMeta {
  public final static UxDeleteOfflineQueryMeta DeleteOffline = new UxDeleteOfflineQueryMeta();

  private UxDeleteOfflineQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteOffline);
  }

  @Override
  public boolean isAuthorized(@NotNull UxQueryContext context) {
    // Delegates to the Offlines meta, so deleting is allowed exactly when listing offlines is.
    return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The name may be absent at this point; the query itself rejects a null or blank name when it
    // executes.
    String name = params.getStringParameter("name");
    return new UxDeleteOfflineQuery(this, params.getRequestId(), name);
  }

  @NotNull
  public UxUrl createQueryUrl(@NotNull String name) {
    return createQueryUrl().addParam("name", name);
  }

  @Nullable
  public static UxAction createAction(@NotNull UxQueryContext context, @NotNull String name) {
    UxUrl url = DeleteOffline.createQueryUrl(name);
    // The action asks for OK/Cancel confirmation showing the name, and sets the Offlines use case
    // as its continuation.
    return new UxActionBuilder(context, DeleteOffline)
            .withOkCancelWithParam(name)
            .withContinuation(context.getUseCase(UxAdminUseCaseName.Offlines))
            .withUrl(url)
            .build();
  }
}
