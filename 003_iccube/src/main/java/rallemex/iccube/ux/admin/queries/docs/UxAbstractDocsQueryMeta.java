/*
 * Common metadata for docs-repository queries. It puts them in the "docs" group and, by default,
 * authorizes on the report-doc reader permission from the context's application permissions.
 * Editor and administrator checks are available for subclasses that need stricter access. It also
 * builds a breadcrumb that goes from the repository root down through each segment of an entry
 * path, with each item linked to a docs use case.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.UxUseCaseBreadcrumb;
import rallemex.iccube.ux.common.usecase.UxUseCaseBreadcrumbItem;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractDocsQueryMeta extends UxAdminQueryMeta {

  protected UxAbstractDocsQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    return new String[] { "docs" };
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Reader access is the default; subclasses that change documents override this with a stricter
    // check.
    return isReaderAuthorized(context);
  }

  protected boolean isReaderAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    return perms.isReportDocManagementReaderEnabled();
  }

  protected boolean isEditorAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    return perms.isReportDocManagementEditorEnabled();
  }

  protected boolean isAdminAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    return perms.isReportDocManagementAdministratorEnabled();
  }

  @Nullable
  protected static UxUseCaseBreadcrumb setupUseCaseBreadcrumb(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    List<UxUseCaseBreadcrumbItem> items = new ArrayList<>();
    UxBabylonService babylon = context.getUxBabylonService();
    String repositoryName;
    switch (repositoryType) {
    case FILE_SYSTEM_ROOT:
      repositoryName = babylon.translate("docsFileSystem");
      break;
    case WEB_PUBLIC:
      repositoryName = babylon.translate("docsWebPub");
      break;
    case WEB_DOCS:
      repositoryName = babylon.translate("docsDocs");
      break;
    default:
      repositoryName = repositoryType.name();
      break;
    }
    items.add(new UxUseCaseBreadcrumbItem(repositoryName, UxDocsQueryMeta.createUseCase(context, repositoryType, OlapPath.ROOT)));
    if (path != null) {
      List<String> names = path.getNames();
      for (int ii = 0; ii < names.size(); ii++) {
        items.add(new UxUseCaseBreadcrumbItem(names.get(ii), UxDocsQueryMeta.createUseCase(context, repositoryType, path.toOlapPath(ii))));
      }
    }
    return new UxUseCaseBreadcrumb(items);
  }

}
