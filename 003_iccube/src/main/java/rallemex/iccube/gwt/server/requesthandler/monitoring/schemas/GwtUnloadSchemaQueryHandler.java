/*
 * Handles a request that unloads the named schema from the engine and always reports it as
 * UNLOADED. Authorization requires only the monitoring-schemas permission. handleImpl creates a
 * load helper around the request's engine context and calls its unload method with the schema name
 * and two fixed -1 arguments.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtUnloadSchemaQuery;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

public class GwtUnloadSchemaQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtUnloadSchemaQuery, GwtSchemaLifeCycleReply> {
    @Override
    protected AssertProcessor<GwtUnloadSchemaQuery> createAssertRequestAuthorizedProcessor() {
        // Only the role's permissions are checked; the request and its context are ignored. A
        // missing permission propagates as OlapRoleAuthorizationException.
        return new AssertProcessor<GwtUnloadSchemaQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtUnloadSchemaQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {

                permissions.assertMonitoringSchemasEnabled();
            }
        };
    }

    @Override
    protected GwtSchemaLifeCycleReply handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtUnloadSchemaQuery serverRequest) {

        OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();

        OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(olapEngineRequestContext);
        // Nothing this call returns is read, so only an exception from it changes the outcome; an
        // exception propagates and no reply is built.
        helper.unloadSchema(serverRequest.getSchema(), -1, -1);

        // The status is the constant UNLOADED and the name is the request's own, not values
        // reported back by the engine.
        return new GwtSchemaLifeCycleReply(serverRequest.getSchema(), GwtSchemaLoadStatus.UNLOADED);
    }

}
