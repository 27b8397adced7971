/*
 * Metadata for viewing the system announcement: a single shared instance in the "runtime" group,
 * gated by the same permission as the save query, with a help link. parseQuery creates a
 * UxSystemAnnouncementQuery from the request id alone, since viewing takes no other parameters.
 * The package-private createUseCase is shared by the viewer's reply and the save query's
 * blank-content continuation.
 */
package rallemex.iccube.ux.admin.queries.runtime.announcement;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSystemAnnouncementQueryMeta extends UxAdminQueryMeta {

  public static final UxSystemAnnouncementQueryMeta SystemAnnouncement =
      new UxSystemAnnouncementQueryMeta();

  private UxSystemAnnouncementQueryMeta() {
    super(UxConsoleConstants.QueryName.SystemAnnouncement);
  }

  @Override
  public String[] getGroup() {
    return new String[] {"runtime"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    // Same check as UxSaveSystemAnnouncementQueryMeta, so viewing and saving are granted together.
    return super.isAuthorized(context) && perms.isMonitoringSystemAnnouncementEnabled();
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_SYSTEM_ANNOUNCEMENT;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    return new UxSystemAnnouncementQuery(this, params.getRequestId());
  }

  /**
   * Package-private so the query classes in this package can build the same use case, with the
   * AdminUseCaseName id and the help URL shown by helpUrl.
   */
  static UxUseCase createUseCase(UxQueryContext context) {
    return new UxUseCaseBuilder(context, SystemAnnouncement)
        .withId(UxAdminUseCaseName.SystemAnnouncement)
        .withHelpUrl(UxUrlConstants.HELP_SYSTEM_ANNOUNCEMENT.toUrl())
        .build(true);
  }
}
