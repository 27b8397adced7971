/*
 * Handles a request that restores a schema from a stored snapshot, identified by schema name,
 * factory file, timestamp and mode. Authorization requires the monitoring-schemas permission and,
 * checked second, a backup license. handleImpl rejects requests missing a schema name or factory
 * file. Otherwise it builds restore parameters, including whether the server runs in a cluster,
 * and runs them through a restore helper bound to the engine context.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRestoreSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineRestoreSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapRestoreSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtRestoreSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtRestoreSchemaQuery, GwtSchemaLifeCycleReply> {
    @Override
    protected AssertProcessor<GwtRestoreSchemaQuery> createAssertRequestAuthorizedProcessor() {
        // The permission check runs first, so a caller lacking both the permission and the backup
        // license gets the permission error. A lacking license alone raises the application
        // exception keyed "app.server.backup".
        return new AssertProcessor<GwtRestoreSchemaQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtRestoreSchemaQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringSchemasEnabled();

                if (!requestContext.isBackupLicensed()) {
                    throw new OlapRoleAuthorizationApplicationException("app.server.backup");
                }
            }
        };
    }

    @Override
    protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtRestoreSchemaQuery serverRequest) {
        String schemaName = serverRequest.getSchema();

        // A missing name or factory file throws a plain RuntimeException before any engine work,
        // not an authorization error. The file check comes second so its message can name the
        // schema.
        if (schemaName == null) {
            throw new RuntimeException("internal error: missing schema name");
        }

        String schemaFactoryFileName = serverRequest.getSchemaFactoryFile();

        if (schemaFactoryFileName == null) {
            throw new RuntimeException("internal error: missing schema [" + schemaName + "] factory definition");
        }

        File schemaFactoryFile = new File(schemaFactoryFileName);

        // The cluster flag comes from the server context, the literal "n/a" is passed as given,
        // and timestamp and mode come straight from the request. The trailing false, -1, -1 are
        // fixed constants.
        OlapEngineRestoreSchemaParams params = new OlapEngineRestoreSchemaParams(
                icCubeServerRequestContext.isInCluster(),
                "n/a",
                schemaFactoryFile,
                schemaName,
                serverRequest.getTimestamp(),
                serverRequest.getMode(),
                false, -1, -1
        );

        OlapEngineRequestContext requestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
        OlapRestoreSchemaHelper helper = new OlapRestoreSchemaHelper(requestContext);

        OlapSchemaLifeCycleStatus status = helper.restoreSchema(params);

        // The reply takes the schema name from the request rather than from the status, and passes
        // null as its third argument.
        return new GwtSchemaLifeCycleReply(schemaName, createUiStatus(status.getLoadStatus()), null);
    }
}
