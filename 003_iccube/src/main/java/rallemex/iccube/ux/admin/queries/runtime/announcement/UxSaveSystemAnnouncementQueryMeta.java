/*
 * Metadata for the save-announcement query, placed in the "runtime" group and authorized only when
 * the base admin check passes and the role's application permissions enable system announcement
 * monitoring. parseQuery reads the "content" parameter into a UxSaveSystemAnnouncementQuery.
 * createAction builds the save action offered by the announcement viewer: a "file" field fixed to
 * "system-announcement" and an initially empty text "content" field, with a RESULT continuation.
 */
package rallemex.iccube.ux.admin.queries.runtime.announcement;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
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
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveSystemAnnouncementQueryMeta extends UxAdminQueryMeta {

  /**
   * Shared instance referenced by createAction; the constructor is protected, not private.
   */
  public static final UxSaveSystemAnnouncementQueryMeta SaveSystemAnnouncement =
      new UxSaveSystemAnnouncementQueryMeta();

  protected UxSaveSystemAnnouncementQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveSystemAnnouncement);
  }

  @Override
  public String[] getGroup() {
    return new String[] {"runtime"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    // Both checks must hold; the permission object is fetched even when the base check fails.
    return super.isAuthorized(context) && perms.isMonitoringSystemAnnouncementEnabled();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // May be null; it is passed on unchecked and the query treats null or blank as a request to
    // navigate back.
    final var fileContent = params.getStringParameter("content");
    return new UxSaveSystemAnnouncementQuery(this, params.getRequestId(), fileContent);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    final var babylon = context.getUxBabylonService();

    // The action submits back to SaveSystemAnnouncement, and each field is labelled through the
    // context's babylon service.
    return new UxActionBuilder(context, SaveSystemAnnouncement)
        .withParams(
            new UxField(
                babylon,
                "file",
                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue("system-announcement")),
            new UxField(
                babylon,
                "content",
                new UxFieldMeta(UxFieldTypes.TEXT, true, false, true),
                new UxFieldValue()))
        .withContinuation(UxActionContinuationKind.RESULT)
        .build();
  }
}
