/*
 * Wraps the GVI server request context of one request and gives queries a narrower set of
 * accessors. These cover cancellation, user, locale, licensing, audit, server properties, session
 * and request ids, the babylon service, the runtime context and the tenant. Nearly every method
 * forwards to the wrapped context, sometimes through its engine or application context. Because it
 * implements IOlapCancellingContext by forwarding the three cancellation methods, it can be passed
 * wherever a cancelling context is expected.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapMdxAuditManager;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class GviQueryContext implements IOlapCancellingContext {

    /**
     * The only state held; every accessor reads through it.
     */
    private final IcCubeGviServerRequestContext icCubeServerRequestContext;

    public GviQueryContext(IcCubeGviServerRequestContext icCubeServerRequestContext) {
        this.icCubeServerRequestContext = icCubeServerRequestContext;
    }

    @Override public String getRequestClientUUID() {
        return icCubeServerRequestContext.getRequestClientUUID();
    }

    /**
     * Cancellation state lives in the wrapped context, so cancelling it there is seen here at
     * once.
     */
    @Override public boolean isCancelling() {
        return icCubeServerRequestContext.isCancelling();
    }

    @Override public void assertNotCancelling(String message) {
        icCubeServerRequestContext.assertNotCancelling(message);
    }

    public IcCubeGviServerRequestContext getIcCubeServerRequestContext() {
        return icCubeServerRequestContext;
    }

    public OlapEngineRequestContext getOlapEngineRequestContext() {
        return icCubeServerRequestContext.getOlapEngineRequestContext();
    }

    /**
     * Reached through the engine request context, not directly from the wrapped context.
     */
    public IcCubeRequestStatusManager getRequestStatusManager() {
        return getOlapEngineRequestContext().getRequestStatusManager();
    }

    public String getUserName() {
        return icCubeServerRequestContext.getOlapEngineRequestContext().getUserName();
    }

    /**
     * The wrapped context picks the locale used for numeric formatting, starting from the locale
     * passed in.
     */
    public Locale getLocaleForFormattingNumeric(Locale locale) {
        return icCubeServerRequestContext.getLocaleForFormattingNumeric(locale);
    }

    public boolean isReportServerLicensed() {
        return icCubeServerRequestContext.isReportServerLicensed();
    }

    public boolean isPrintServerLicensed() {
        return icCubeServerRequestContext.isPrintServerLicensed();
    }

    public String getPoweredBy() {
        return icCubeServerRequestContext.getPoweredBy();
    }

    /**
     * Auditing counts as active only when an audit manager exists and has at least one listener. A
     * null manager counts as inactive.
     */
    public boolean isMdxAuditActive() {
        final OlapMdxAuditManager audit = icCubeServerRequestContext.getApplicationContext().getMdxAuditManager();
        return audit != null && audit.hasListeners();
    }

    /**
     * Compilation information must already be present on the wrapped context. A null value raises
     * a RuntimeException instead of being returned.
     */
    public ICompilationInfo getMdxCompilationInfo() {
        final ICompilationInfo info = icCubeServerRequestContext.getMdxCompilationInfo();
        if (info == null) {
            throw new RuntimeException("internal error: missing MDX statement compilation information");
        }
        return info;
    }

    public IcCubeServerProperties getServerProperties() {
        return icCubeServerRequestContext.getServerProperties();
    }

    /**
     * Reads the id from the session context attached to the wrapped request context.
     */
    public String getSessionId() {
        final IcCubeGviServerRequestContext context = getIcCubeServerRequestContext();
        final IcCubeServerSessionContext session = context.getSessionContext();
        return session.getSessionId();
    }

    /**
     * Both the request id and the elapsed milliseconds come from the wrapped context's ic3 values.
     */
    public String getRequestId() {
        return icCubeServerRequestContext.getIc3RequestId();
    }

    public long getElapsedMS() {
        return icCubeServerRequestContext.getIc3ElapsedMS();
    }

    public OlapBabylonService getBabylonService() {
        return icCubeServerRequestContext.getBabylonService();
    }

    public OlapRuntimeContext asRuntimeContext() {
        return icCubeServerRequestContext.asRuntimeContext();
    }

    /**
     * An application-wide setting read from the application context, not from the request.
     */
    public boolean isWithMultiTenant() {
        return getIcCubeServerRequestContext().getApplicationContext().isWithMultiTenant();
    }

    /**
     * May be null when the wrapped context has no tenant for the user.
     */
    public @Nullable OlapTenant getUserTenant() {
        return getIcCubeServerRequestContext().getUserTenant();
    }

}
