/*
 * Routes GWT query objects arriving at the server to the handler registered for their exact class,
 * and returns that handler's reply. A single static map, filled by the static initializer when the
 * class is first loaded, is shared by every caller. register adds or replaces entries, and
 * dispatchQuery only reads them. Because lookup uses the request's runtime class, a query type
 * must be registered before its first dispatch, and a subclass of a registered query does not
 * inherit its parent's handler. An unregistered query type ends in a CdProgrammingException rather
 * than a null reply.
 */
package rallemex.iccube.gwt.server.requesthandler.common;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.server.requesthandler.monitoring.plugins.GwtLoadAllPluginsQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.roles.common.GwtRoleSetUpApplicationPermissionsQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtFullReloadSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadBigBrotherSchemaQuery;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadBigBrotherSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadOfflineSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadSchemaMdxResultCachePostProcessingQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadSchemaMembersPostProcessingQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtRefreshSchemaStatisticsQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtReloadSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtRestoreSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtUndeployOfflineSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtUnloadSchemaQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.users.common.GwtUserSetUpAuthenticationServiceQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.qeditor.GwtEvalAlertQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.schemabrowser.GwtSchemaBrowserLazyTreeQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.plugins.GwtLoadAllPluginsQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common.GwtRoleSetUpApplicationPermissionsQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtFullReloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadOfflineSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMdxResultCachePostProcessingQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMembersPostProcessingQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRefreshSchemaStatisticsQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtReloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRestoreSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtUndeployOfflineSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtUnloadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common.GwtUserSetUpAuthenticationServiceQuery;
import rallemex.iccube.gwt.shared.portlets.qeditor.command.GwtEvalAlertQuery;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.command.GwtSchemaBrowserLazyTreeQuery;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds only static members, so callers use register and dispatchQuery through the class name
 * rather than through an instance.
 */
public abstract class GwtQueryHandlerDispatcher {

    public final static Logger LOGGER = OlapLoggers.GWT_REQUEST;

    /**
     * Keys are concrete query classes and values are the handler instances that serve them. The
     * wildcard types drop the link between a query and its reply type. register's signature
     * enforces that link at insertion, and dispatchQuery's cast relies on it at lookup.
     */
    private final static Map<Class<? extends GwtQuery>, GwtQueryHandler<? extends GwtQuery, ?>> handlers = new HashMap<>();

    static {
        // Runs once, when the class is initialized, so each handler here is a single shared object
        // used for every request of its query type. If requests are served in parallel, these
        // handlers receive concurrent calls.
        register(GwtLoadSchemaQuery.class, new GwtLoadSchemaQueryHandler());
        register(GwtLoadOfflineSchemaQuery.class, new GwtLoadOfflineSchemaQueryHandler());
        register(GwtLoadBigBrotherSchemaQuery.class, new GwtLoadBigBrotherSchemaQueryHandler());
        register(GwtReloadSchemaQuery.class, new GwtReloadSchemaQueryHandler());
        register(GwtFullReloadSchemaQuery.class, new GwtFullReloadSchemaQueryHandler());
        register(GwtRestoreSchemaQuery.class, new GwtRestoreSchemaQueryHandler());
        register(GwtUnloadSchemaQuery.class, new GwtUnloadSchemaQueryHandler());
        register(GwtUndeployOfflineSchemaQuery.class, new GwtUndeployOfflineSchemaQueryHandler());
        register(GwtLoadSchemaMembersPostProcessingQuery.class, new GwtLoadSchemaMembersPostProcessingQueryHandler());
        register(GwtLoadSchemaMdxResultCachePostProcessingQuery.class, new GwtLoadSchemaMdxResultCachePostProcessingQueryHandler());
        register(GwtLoadAllPluginsQuery.class, new GwtLoadAllPluginsQueryHandler());
        register(GwtEvalAlertQuery.class, new GwtEvalAlertQueryHandler());
        register(GwtSchemaBrowserLazyTreeQuery.class, new GwtSchemaBrowserLazyTreeQueryHandler());
        register(GwtRefreshSchemaStatisticsQuery.class, new GwtRefreshSchemaStatisticsQueryHandler());
        register(GwtRoleSetUpApplicationPermissionsQuery.class, new GwtRoleSetUpApplicationPermissionsQueryHandler());
        register(GwtUserSetUpAuthenticationServiceQuery.class, new GwtUserSetUpAuthenticationServiceQueryHandler());
    }

    /**
     * The generic bounds force the handler's request and reply types to match the query class. For
     * example, GwtLoadSchemaQuery.class can only be paired with a handler declared for
     * GwtLoadSchemaQuery and its reply type. Registering the same class twice keeps only the later
     * handler, because HashMap.put replaces the earlier value.
     */
    public static <REQUEST extends GwtQuery<REPLY>, REPLY extends GwtInfo> void register(Class<REQUEST> clazz,
                                                                                         GwtQueryHandler<REQUEST, REPLY> handler) {
        handlers.put(clazz, handler);
    }

    public static <REQUEST extends GwtQuery<REPLY>, REPLY extends GwtInfo> REPLY dispatchQuery(IcCubeGwtServerRequestContext requestContext,
                                                                                       REQUEST request) {
        // The unchecked cast holds because every entry went in through register with matching type
        // parameters. The key is request.getClass(), so a null request fails here with a
        // NullPointerException before any handler runs.
        GwtQueryHandler<REQUEST, REPLY> handler = (GwtQueryHandler<REQUEST, REPLY>)handlers.get(request.getClass());
        if ( handler != null ) {
            REPLY reply =  handler.handle(requestContext, request);
            return reply;
        }

        // Reached only when no handler is registered for the exact runtime class. The message
        // names that class so the absent registration can be identified.
        throw new CdProgrammingException("internal error: missing GWT request handler for request ["
            + request.getClass().getName() + "]");
    }
}
