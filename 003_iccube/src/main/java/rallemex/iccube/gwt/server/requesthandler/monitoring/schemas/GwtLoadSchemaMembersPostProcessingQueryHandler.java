/*
 * Runs the members post-processing step for a schema after its load. handleImpl checks
 * cancellation and then the schema name, answering "done:nothing" when either stops it. Otherwise
 * it hands the engine request context and the schema name to a new
 * OlapLoadSchemaMembersPostProcessingHelper and answers "done".
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.strings.GwtString;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMembersPostProcessingQuery;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaMembersPostProcessingHelper;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

public class GwtLoadSchemaMembersPostProcessingQueryHandler extends GwtAbstractQueryHandler<GwtLoadSchemaMembersPostProcessingQuery, GwtInfo> {

  @Override
  protected AssertProcessor createAssertRequestAuthorizedProcessor() {
    // Same permission gate as the schema load that fires this post-processing.
    return new AssertProcessor() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, Object request, OlapRoleApplicationPermissions permissions)
              throws OlapRoleAuthorizationException {
        permissions.assertMonitoringSchemasEnabled();
      }
    };
  }

  @Override
  protected GwtInfo handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtLoadSchemaMembersPostProcessingQuery serverRequest) {
    // Cancellation is checked before the schema name, so a cancelled request gives "done:nothing"
    // whether or not a schema is set.
    if (icCubeServerRequestContext.isCancelling()) {
      // early exit, the request has been cancelled
      return new GwtString("done:nothing", "done:nothing");
    }
    String schemaName = serverRequest.getSchema();
    if (schemaName == null) {
      LOGGER.warn("" + "Load schema members post-processing unexpected missing schema");
      return new GwtString("done:nothing", "done:nothing");
    }
    // A RuntimeException from fetching the context or from the helper is logged with the schema
    // name and not rethrown, so the caller still gets "done"; the reply alone does not tell
    // success from failure.
    try {
      OlapEngineRequestContext requestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
      OlapLoadSchemaMembersPostProcessingHelper helper = new OlapLoadSchemaMembersPostProcessingHelper();
      helper.execute(requestContext, schemaName);
    } catch (RuntimeException ex) {
      LOGGER.warn("" + "Load schema [" + schemaName + "] members post-processing unexpected error", ex);
    }
    return new GwtString("done", "done");
  }
}
