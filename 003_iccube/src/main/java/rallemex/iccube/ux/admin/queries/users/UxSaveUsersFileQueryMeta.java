/*
 * Metadata for saving the users file. parseQuery reads the "content" request parameter into a
 * UxSaveUsersFileQuery. createAction offers two fields: "file", prefilled with
 * "icCubeUsers.icc-users" (the same name the download uses), and an empty "content" text field.
 * The action continues with the RESULT continuation kind.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * To save the content of a users file.
 */
public class UxSaveUsersFileQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxSaveUsersFileQueryMeta SaveUsersFile = new UxSaveUsersFileQueryMeta();

  protected UxSaveUsersFileQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveUsersFile);
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    // Only "content" is read; the value of the action's "file" field is not parsed, and the query
    // applies the content under the name "edited".
    final String fileContent = params.getStringParameter("content");
    return new UxSaveUsersFileQuery(this, params.getRequestId(), fileContent);
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context) {
    if (!context.isAuthServiceEditable()) {
      return null;
    }
    final UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, SaveUsersFile)
             .withParams(new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue("icCubeUsers.icc-users")),
                           new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue()))
             .withContinuation(UxActionContinuationKind.RESULT)
             .build();
  }
}
