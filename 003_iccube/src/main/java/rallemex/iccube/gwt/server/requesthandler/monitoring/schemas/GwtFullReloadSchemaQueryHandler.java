/*
 * Serves a request to fully reload a schema from its factory file. Once the caller passes the
 * monitoring-schemas permission check, handleImpl builds load parameters from the request's
 * absolute factory path and backup flag. It runs OlapLoadSchemaHelper against the request's OLAP
 * engine context and turns the resulting life-cycle status into the reply through the inherited
 * createSchemaLifeCycleGwtResponse.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtFullReloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtFullReloadSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtFullReloadSchemaQuery, GwtSchemaLifeCycleReply> {

  /**
   * Gates the request on the role's monitoring-schemas permission alone;
   * assertMonitoringSchemasEnabled declares OlapRoleAuthorizationException for a role that is
   * refused, and nothing about the request itself is inspected.
   */
  @Override
  protected AssertProcessor createAssertRequestAuthorizedProcessor() {
    return new AssertProcessor<GwtFullReloadSchemaQuery>() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtFullReloadSchemaQuery request, OlapRoleApplicationPermissions permissions)
              throws OlapRoleAuthorizationException {
        permissions.assertMonitoringSchemasEnabled();
      }
    };
  }

  @Override
  protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtFullReloadSchemaQuery serverRequest) {
    OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
    boolean forceBackupOn = serverRequest.isForceBackupOn();
    // The second argument is true here, whereas the big-brother and offline handlers pass false.
    // The two -1 values, the OFF offline mode and the null snapshot name match the plain loads, so
    // only the caller's backup flag varies from one request to the next.
    OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(new File(serverRequest.getFactoryAbsFilePath()), true, -1, -1,
        OlapEngineOfflineMode.OFF, null, forceBackupOn);
    OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
    OlapSchemaLifeCycleStatus status = helper.loadSchema(params);
    return createSchemaLifeCycleGwtResponse(icCubeServerRequestContext, status);
  }
}
