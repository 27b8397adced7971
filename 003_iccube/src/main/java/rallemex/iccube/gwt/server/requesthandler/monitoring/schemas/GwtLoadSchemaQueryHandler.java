/*
 * Handles a monitoring request that loads a schema from the factory file named in the request. The
 * authorization processor only requires the monitoring-schemas permission. handleImpl builds load
 * parameters from the request's file name and its keep-MDX-result-cache flag. It passes them to a
 * load helper bound to this request's engine context. The helper's lifecycle status then becomes
 * the reply for the UI.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtLoadSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtLoadSchemaQuery, GwtSchemaLifeCycleReply> {
    @Override
    protected AssertProcessor<GwtLoadSchemaQuery> createAssertRequestAuthorizedProcessor() {
        // The anonymous processor ignores the request context and the request. Authorization
        // depends only on the role's permissions, and a missing permission surfaces as the
        // OlapRoleAuthorizationException thrown by the assert call.
        return new AssertProcessor<GwtLoadSchemaQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtLoadSchemaQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringSchemasEnabled();
            }
        };
    }

    @Override
    protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtLoadSchemaQuery serverRequest) {
        OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();

        String schemaFactoryFileName = serverRequest.getSchemaFactoryFileName();
        boolean keepMdxResultCache = serverRequest.isKeepMdxResultCache();

        // Only the file and the cache flag come from the request; every other argument is a fixed
        // constant, with offline mode OFF. A null file name makes the java.io.File constructor
        // throw NullPointerException before any loading starts.
        OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(
                new File(schemaFactoryFileName), false, -1, -1, OlapEngineOfflineMode.OFF, null, false, keepMdxResultCache
        );

        OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
        OlapSchemaLifeCycleStatus status = helper.loadSchema(params);

        // Both the schema name and the load status in the reply come from the helper's status, not
        // from the request, so the reply names whatever schema the factory file actually produced.
        return new GwtSchemaLifeCycleReply(status.getSchema(), createUiStatus(status.getLoadStatus()));
    }
}
