/*
 * Serves the big-brother schema load: after the monitoring-schemas permission check, handleImpl
 * builds plain load parameters from the request's factory file name and runs OlapLoadSchemaHelper
 * on the request's OLAP engine context. Unlike the full-reload and offline handlers, it builds the
 * GwtSchemaLifeCycleReply itself, from the status's schema and a UI status made by createUiStatus.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtLoadBigBrotherSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtLoadBigBrotherSchemaQuery, GwtSchemaLifeCycleReply> {

  @Override
  protected AssertProcessor createAssertRequestAuthorizedProcessor() {
    return new AssertProcessor<GwtLoadBigBrotherSchemaQuery>() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtLoadBigBrotherSchemaQuery request, OlapRoleApplicationPermissions permissions)
              throws OlapRoleAuthorizationException {
        permissions.assertMonitoringSchemasEnabled();
      }
    };
  }

  @Override
  protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtLoadBigBrotherSchemaQuery serverRequest) {
    OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
    String schemaFactoryFileName = serverRequest.getSchemaFactoryFileName();
    // All parameters but the file are fixed: the second argument false (the full reload passes
    // true), offline mode OFF, no snapshot name and backup not forced, so nothing from the request
    // except the file name affects the load.
    OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(new File(schemaFactoryFileName), false, -1, -1, OlapEngineOfflineMode.OFF,
        null, false);
    OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
    OlapSchemaLifeCycleStatus status = helper.loadSchema(params);
    // status.getSchema() and getLoadStatus() are used as returned, with no null check here.
    return new GwtSchemaLifeCycleReply(status.getSchema(), createUiStatus(status.getLoadStatus()));
  }
}
