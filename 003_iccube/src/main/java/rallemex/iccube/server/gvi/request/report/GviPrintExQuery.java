/*
 * Base class for print queries. execute obtains the print service and the session user, then
 * delegates to doExecuteMF, which the concrete print queries override. If the request context has
 * no print service, execute returns a PRINT_NOT_ENABLED error without calling doExecuteMF. An
 * InterruptedException from doExecuteMF becomes a PRINT_ERROR response with the detail "cancelled"
 * instead of propagating. These queries report no schema and are not schema writes.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class GviPrintExQuery extends GviQuery {

    /**
     * Copied from the print parameters at construction, so it keeps that value even if other code
     * reads printParams separately.
     */
    protected final int timeout;
    /**
     * Always an empty map here; no shown code fills it.
     */
    protected final Map<String, String> commandLine;
    @Nullable
    protected final GviPrintParams printParams;

    protected GviPrintExQuery(String uuid,
                              GviPrintParams printParams) {
        super(uuid);
        this.timeout = printParams.getTimeout();
        this.commandLine = Collections.emptyMap();
        this.printParams = printParams;
    }

    @Override
    public abstract String getUserFriendlyTypeName();

    @Override
    @Nullable
    public String getSchema() {
        // Print requests are not bound to one schema, so there is none to report.
        return null;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    @Override
    public GviResponse execute(GviQueryContext queryContext) {
        IcCubeServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();

        IcCubePrintService printService = requestContext.getPrintService();
        // The service may be absent from the request context; in that case the request fails early
        // with PRINT_NOT_ENABLED.
        if (printService == null) {
            return new GviGenericErrorResponse(new GviError(GviErrorCode.PRINT_NOT_ENABLED));
        }

        OlapPrincipal principal = sessionContext.getUser();
        try {
            // The stored printParams are passed explicitly, so subclasses read their settings from
            // the argument.
            GviResponse response = doExecuteMF(queryContext, principal, printService, printParams);
            return response;
        } catch (InterruptedException expected) {
            return new GviGenericErrorResponse(new GviError(GviErrorCode.PRINT_ERROR, "cancelled"));
        }
    }

    /**
     * The default throws a RuntimeException, so every concrete print query that execute can reach
     * must override this.
     */
    protected GviResponse doExecuteMF(GviQueryContext queryContext,
                                      OlapPrincipal principal,
                                      IcCubePrintService printService,
                                      GviPrintParams printParams) throws InterruptedException {
        throw new RuntimeException("internal error: unexpected print request (MF)");
    }
}
