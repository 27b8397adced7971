package rallemex.iccube.ux.admin.queries.docs.restapi;

import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.ux.admin.queries.docs.UxAbstractDocsQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxDocsListGizmosQueryMeta extends UxAbstractDocsQueryMeta {
  public static final UxDocsListGizmosQueryMeta DocsListGizmos = new UxDocsListGizmosQueryMeta();

  public UxDocsListGizmosQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsListGizmos);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // A request without type lists DASHBOARD gizmos, and one without path starts from "shared:".
    final OlapDocsGizmoEntityType type = params.getEnumParameter(OlapDocsGizmoEntityType.class, "type", OlapDocsGizmoEntityType.DASHBOARD);
    final String path = params.getStringParameter("path", "shared:");
    // Both flags are read with no explicit default; their value when the parameter is absent
    // depends on getBooleanParameter.
    final boolean all = params.getBooleanParameter("all");
    final boolean noFolder = params.getBooleanParameter("noFolder");
    return new UxDocsListGizmosQuery(this, params.getRequestId(), type, path, all, noFolder);
  }
}
