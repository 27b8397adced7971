/*
 * Handles a monitoring request that reloads a schema from the absolute factory file path carried
 * in the request. Authorization requires only the monitoring-schemas permission. handleImpl builds
 * load parameters from that path and the request's keep-MDX-result-cache flag and runs them
 * through a load helper bound to the request's engine context. It then maps the resulting
 * lifecycle status into a reply for the UI.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtReloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtReloadSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtReloadSchemaQuery, GwtSchemaLifeCycleReply> {

    @Override
    protected AssertProcessor<GwtReloadSchemaQuery> createAssertRequestAuthorizedProcessor() {
        // Only the role's permissions matter here; the request context and the request are not
        // consulted. A missing permission propagates as OlapRoleAuthorizationException.
        return new AssertProcessor<GwtReloadSchemaQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtReloadSchemaQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringSchemasEnabled();
            }
        };
    }

    @Override
    protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtReloadSchemaQuery serverRequest) {
        OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();

        boolean keepMdxResultCache = serverRequest.isKeepMdxResultCache();

        // The path is wrapped in a File exactly as given, and a null path makes the constructor
        // throw NullPointerException. Every argument except the file and the cache flag is a fixed
        // constant, with offline mode OFF.
        OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(
                new File(serverRequest.getFactoryAbsFilePath()), false, -1, -1, OlapEngineOfflineMode.OFF, null, false,
                keepMdxResultCache
        );

        OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
        // A new helper is built for each request around this request's engine context, so no
        // helper state carries over between calls.
        OlapSchemaLifeCycleStatus status = helper.loadSchema(params);

        // The schema name in the reply is the one the helper reports, not one read from the
        // request.
        return new GwtSchemaLifeCycleReply(status.getSchema(), createUiStatus(status.getLoadStatus()));
    }

}
