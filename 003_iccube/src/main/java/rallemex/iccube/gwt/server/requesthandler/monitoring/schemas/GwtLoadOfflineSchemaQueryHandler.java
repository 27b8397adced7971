/*
 * Serves loading a schema in one of the offline modes. Authorization needs both the
 * monitoring-schemas permission and an offline-cube licence on the request context. handleImpl
 * maps the request's mode onto an OlapEngineOfflineMode and builds load parameters from the
 * factory file name. It then runs OlapLoadSchemaHelper against the OLAP engine context and
 * converts the status with the inherited createSchemaLifeCycleGwtResponse.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationFeatureException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadOfflineSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtOfflineSnapshot;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtLoadOfflineSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtLoadOfflineSchemaQuery, GwtSchemaLifeCycleReply> {

  @Override
  protected AssertProcessor createAssertRequestAuthorizedProcessor() {
    return new AssertProcessor<GwtLoadOfflineSchemaQuery>() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtLoadOfflineSchemaQuery request, OlapRoleApplicationPermissions permissions)
              throws OlapRoleAuthorizationException {
        // The permission is checked first, so a role without it fails on that before the licence
        // is looked at; without the licence the request is refused with the app.server /
        // app.server.offline feature exception.
        permissions.assertMonitoringSchemasEnabled();
        if (!requestContext.isOfflineCubeLicensed()) {
          throw new OlapRoleAuthorizationApplicationFeatureException("app.server", "app.server.offline");
        }
      }
    };
  }

  @Override
  protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtLoadOfflineSchemaQuery serverRequest) {
    OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
    String schemaFactoryFileName = serverRequest.getSchemaFactoryFileName();
    GwtLoadOfflineSchemaQuery.Mode mode = serverRequest.getOfflineMode();

    // Each branch below either assigns params or throws, so the helper is only reached with params
    // set.
    OlapEngineLoadSchemaParams params;
    // The three writing modes differ only in the OlapEngineOfflineMode passed; none uses a
    // snapshot and none forces a backup, whatever the request's backup flag says.
    if (mode == GwtLoadOfflineSchemaQuery.Mode.WRITING) {
      params = new OlapEngineLoadSchemaParams(new File(schemaFactoryFileName), false, -1, -1, OlapEngineOfflineMode.WRITE, null, false);
    } else if (mode == GwtLoadOfflineSchemaQuery.Mode.WRITING_ZIP) {
      params = new OlapEngineLoadSchemaParams(new File(schemaFactoryFileName), false, -1, -1, OlapEngineOfflineMode.WRITE_ZIP, null, false);
    } else if (mode == GwtLoadOfflineSchemaQuery.Mode.WRITING_ONLY) {
      params = new OlapEngineLoadSchemaParams(new File(schemaFactoryFileName), false, -1, -1, OlapEngineOfflineMode.WRITE_ONLY, null, false);
    } else if (mode == GwtLoadOfflineSchemaQuery.Mode.READING) {
      // Reading is the only mode that needs a snapshot: its full name goes into the params, and a
      // missing snapshot raises CdProgrammingException before any load starts. It is also the only
      // mode that honours the request's backup flag.
      GwtOfflineSnapshot offlineSnapshot = serverRequest.getOfflineSnapshot();
      if (offlineSnapshot == null) {
        throw new CdProgrammingException("internal error : missing schema snapshot directory");
      }
      File schemaFactoryFile = new File(schemaFactoryFileName);
      boolean forceBackupOn = serverRequest.isForceBackupOn();
      params = new OlapEngineLoadSchemaParams(schemaFactoryFile, false, -1, -1, OlapEngineOfflineMode.READ, offlineSnapshot.getFullName(), forceBackupOn);
    } else {
      // Any other value, including a null mode, ends here; the message embeds the mode, so a
      // missing one shows as "[null]".
      throw new CdProgrammingException("internal error : unexpected load schema command mode [" + mode + "]");
    }
    OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
    OlapSchemaLifeCycleStatus status = helper.loadSchema(params);
    return createSchemaLifeCycleGwtResponse(icCubeServerRequestContext, status);
  }
}
