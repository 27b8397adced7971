/*
 * Replays recorded MDX requests to rebuild the result cache after a schema load. handleImpl
 * returns "done:nothing" without work when the request is already cancelling or names no schema;
 * otherwise it calls buildMdxResultCache and answers "done", logging rather than propagating any
 * RuntimeException. buildMdxResultCache walks the recorded requests in order and stops once
 * cancellation is seen. For each request, execute dispatches to the matching IcCube logic class by
 * its concrete type.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.strings.GwtString;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaMdxResultCachePostProcessingQuery;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfo;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoAlert;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoGvi;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoXmla;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfos;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.cache.IcCubeMdxResultCacheInfoAlert;
import rallemex.iccube.server.request.processor.cache.IcCubeMdxResultCacheInfoGvi;
import rallemex.iccube.server.request.processor.cache.IcCubeMdxResultCacheInfoXmla;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.List;

public class GwtLoadSchemaMdxResultCachePostProcessingQueryHandler extends GwtAbstractQueryHandler<GwtLoadSchemaMdxResultCachePostProcessingQuery, GwtInfo> {

  @Override
  protected AssertProcessor createAssertRequestAuthorizedProcessor() {
    // Same permission gate as the schema load that fires this replay.
    return new AssertProcessor() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, Object request, OlapRoleApplicationPermissions permissions)
              throws OlapRoleAuthorizationException {
        permissions.assertMonitoringSchemasEnabled();
      }
    };
  }

  @Override
  protected GwtInfo handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtLoadSchemaMdxResultCachePostProcessingQuery serverRequest) {
    // Checked before the schema name, so a cancelled request answers "done:nothing" even when no
    // schema is given.
    if (icCubeServerRequestContext.isCancelling()) {
      // early exit, the request has been cancelled
      return new GwtString("done:nothing", "done:nothing");
    }
    String schemaName = serverRequest.getSchema();
    if (schemaName == null) {
      LOGGER.warn("" + "Load schema MDX result cache post-processing unexpected missing schema");
      return new GwtString("done:nothing", "done:nothing");
    }
    // Errors are logged and swallowed, so the reply is "done" even if the replay failed partway;
    // requests before the failing one have already run and those after it are skipped.
    try {
      buildMdxResultCache(icCubeServerRequestContext, serverRequest);
    } catch (RuntimeException ex) {
      LOGGER.warn("" + "Load schema [" + schemaName + "] MDX result cache post-processing unexpected error", ex);
    }
    return new GwtString("done", "done");
  }

  // MDX result cache infos re-building mdx requests
  public static void buildMdxResultCache(IcCubeGwtServerRequestContext requestContext, GwtLoadSchemaMdxResultCachePostProcessingQuery query) {
    OlapLoggers.BUILDER.info("[builder] MDX result cache rebuild started");
    // The infos arrive loosely typed on the query and are cast here; a null or empty set means no
    // request is replayed.
    OlapMdxResultCacheInfos infos = (OlapMdxResultCacheInfos) query.getInfos();
    if (infos != null && !infos.isEmpty()) {
      IcCubeServerApplicationContext appContext = requestContext.getApplicationContext();
      List<OlapMdxResultCacheInfo> requests = infos.getRequests();
      for (OlapMdxResultCacheInfo request : requests) {
        // Cancellation is polled before each request, not during one, so a running replay finishes
        // before the loop stops; with three requests and a cancel during the second, the third is
        // never run.
        if (requestContext.isCancelling()) {
          break;
        }
        execute(appContext, request);
      }
    }
    OlapLoggers.BUILDER.info("[builder] MDX result cache rebuild completed");
  }

  private static void execute(IcCubeServerApplicationContext appContext, OlapMdxResultCacheInfo request) {
    // Three recorded kinds are handled, each wrapped in its own logic class and executed against
    // the application context. Any other subclass throws RuntimeException, which handleImpl
    // catches and logs, ending the replay when called from there.
    if (request instanceof OlapMdxResultCacheInfoGvi) {
      IcCubeMdxResultCacheInfoGvi logic = new IcCubeMdxResultCacheInfoGvi((OlapMdxResultCacheInfoGvi) request);
      logic.execute(appContext);
    } else if (request instanceof OlapMdxResultCacheInfoXmla) {
      IcCubeMdxResultCacheInfoXmla logic = new IcCubeMdxResultCacheInfoXmla((OlapMdxResultCacheInfoXmla) request);
      logic.execute(appContext);
    } else if (request instanceof OlapMdxResultCacheInfoAlert) {
      IcCubeMdxResultCacheInfoAlert logic = new IcCubeMdxResultCacheInfoAlert((OlapMdxResultCacheInfoAlert) request);
      logic.execute(appContext);
    } else {
      throw new RuntimeException("internal error : unexpected request [" + request.getClass() + "]");
    }
  }
}
