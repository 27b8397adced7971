/*
 * Handles a request that deletes an offline snapshot directory named in the request and reports
 * whether it was removed. Authorization requires the monitoring-schemas permission and then an
 * offline-cube license. handleImpl passes the snapshot name to the deployed schema factory
 * helper's delete call. It returns that call's result in the status, or false when no name was
 * sent.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationFeatureException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQueryStatus;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtUndeployOfflineSchemaQuery;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtUndeployOfflineSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtUndeployOfflineSchemaQuery, GwtMonitoringQueryStatus> {
    @Override
    protected AssertProcessor<GwtUndeployOfflineSchemaQuery> createAssertRequestAuthorizedProcessor() {
        // The permission is checked before the license, so an unlicensed caller without the
        // permission sees the permission error. A lacking license alone raises the feature
        // exception with "app.server" and "app.server.offline".
        return new AssertProcessor<GwtUndeployOfflineSchemaQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtUndeployOfflineSchemaQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringSchemasEnabled();
                if (!requestContext.isOfflineCubeLicensed()) {
                    throw new OlapRoleAuthorizationApplicationFeatureException("app.server", "app.server.offline");
                }
            }
        };
    }

    @Override
    protected GwtMonitoringQueryStatus handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtUndeployOfflineSchemaQuery serverRequest) {
        String offlineDirectoryName = serverRequest.getOfflineSnapshot();
        // Starts false so a null snapshot name skips deletion entirely and reports false without
        // touching the file system.
        boolean deleted = false;

        if (offlineDirectoryName != null) {
            OlapEngineSchemaDefFactoryHelper helper = icCubeServerRequestContext.getDeployedSchemaDefFactoryHelper();

            // The name is wrapped in a File as given; whether the directory was removed is decided
            // by the helper's return value alone.
            deleted = helper.deleteOfflineSnapshot(new File(offlineDirectoryName));

            // Logs only after a successful delete, and checking isDebugEnabled first skips
            // building the message string when debug logging is off.
            if (deleted && LOGGER.isDebugEnabled()) {
                LOGGER.debug("Undeployed schema snapshot [" + offlineDirectoryName + "]");
            }
        }

        return new GwtMonitoringQueryStatus(deleted);
    }
}
