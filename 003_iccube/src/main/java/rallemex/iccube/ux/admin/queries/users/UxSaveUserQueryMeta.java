/*
 * Metadata for saving a user. parseQuery reads the "model" request parameter, and createAction
 * declares a field with that same name, so the two must stay aligned. The action can optionally
 * continue to the saved user's own view.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * To save the model of a user definition.
 */
public class UxSaveUserQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxSaveUserQueryMeta SaveUser = new UxSaveUserQueryMeta();

  protected UxSaveUserQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveUser);
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    // May be null; UxSaveUserQuery answers that case with USER_MISSING_DEFINITION.
    final UxModel model = params.getModelParameter("model");
    return new UxSaveUserQuery(this, params.getRequestId(), model);
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context,
                                      final boolean navigateTo, final String uuid, final String name) {
    if (!context.isAuthServiceEditable()) {
      return null;
    }
    final UxBabylonService babylon = context.getUxBabylonService();
    final UxUseCase continuation;
    if (navigateTo) {
      continuation = UxUserQueryMeta.createUseCase(context, uuid, name);
    } else {
      continuation = null;
    }
    return new UxActionBuilder(context, SaveUser)
             .withParams(new UxField(babylon, "model",
                                       new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                       new UxFieldValue()))
             .withContinuation(continuation)
             .build();
  }
}
