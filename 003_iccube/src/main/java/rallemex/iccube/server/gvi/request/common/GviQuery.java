/*
 * Base of GVI queries. Each instance keeps the client UUID fixed at construction, plus per-request
 * settings filled in later through setters. Subclasses implement execute to turn a GviQueryContext
 * into a GviResponse. They override the default hooks for kind, request type, monitoring,
 * cancel-report MDX and limits where these apply. Helpers build a report-repository context or
 * fetch the docs repository, both from the server request context held by the query context.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.common.version.CdVersion;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.request.request.IcCubeRequestType;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import org.jetbrains.annotations.Nullable;

public abstract class GviQuery {

    /**
     * Fixed at construction; it identifies the request in getTrackingInfo and through
     * getClientUUID.
     */
    protected final String clientUUID;
    /**
     * Passed on when a repository context is built, so it must be set before
     * createRepositoryContext is called for it to take effect.
     */
    protected @Nullable CdVersion version;
    protected @Nullable String rootVersion;

    private @Nullable String locale;
    private @Nullable Long timestamp;
    private @Nullable String windowUid;
    private @Nullable String requestScope;
    private @Nullable String widgetUid;
    /**
     * Defaults to false until setNoAutoCancel is called.
     */
    private boolean noAutoCancel;
    private @Nullable String reportUUID;

    private @Nullable String auditReportPath;

    protected GviQuery(String uuid) {
        clientUUID = uuid;
    }

    /**
     * Wraps an error in a generic error reply with no extra information. GviOlapEngineQuery uses
     * it for caught exceptions.
     */
    public static GviResponse asError(GviError error) {
        return new GviGenericErrorResponse(error, null);
    }

    public boolean isForMdxConsole() {
        return false;
    }

    public IcCubeRequestType getRequestType() {
        return IcCubeRequestType.OTHER;
    }

    public String getClientUUID() {
        return clientUUID;
    }

    /**
     * Combines kind, schema, class name and UUID. Kind MDX, schema "Sales", class MyQuery and UUID
     * "abc" give "MDX (schema:Sales) MyQuery abc". A null schema prints "schema:none".
     */
    public String getTrackingInfo() {
        final String kind = getKind().name();
        final String schema = getSchema();
        final String type = getClass().getSimpleName();
        final String uuid = getClientUUID();
        return kind + " (" + (schema != null ? "schema:" + schema : "schema:none") + ") " + type + " " + uuid;
    }

    public @Nullable CdVersion getVersion() {
        return version;
    }

    public void setVersion(@Nullable CdVersion version) {
        this.version = version;
    }

    public @Nullable String getRootVersion() {
        return rootVersion;
    }

    public void setRootVersion(@Nullable String rootVersion) {
        this.rootVersion = rootVersion;
    }

    public @Nullable String getLocale() {
        return locale;
    }

    public void setLocale(@Nullable String locale) {
        this.locale = locale;
    }

    public @Nullable Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(@Nullable Long timestamp) {
        this.timestamp = timestamp;
    }

    public @Nullable String getWindowUid() {
        return windowUid;
    }

    public void setWindowUid(@Nullable String windowUid) {
        this.windowUid = windowUid;
    }

    public @Nullable String getRequestScope() {
        return requestScope;
    }

    public void setRequestScope(@Nullable String requestScope) {
        this.requestScope = requestScope;
    }

    public @Nullable String getWidgetUid() {
        return widgetUid;
    }

    public void setWidgetUid(@Nullable String widgetUid) {
        this.widgetUid = widgetUid;
    }

    public @Nullable String getReportUUID() {
        return reportUUID;
    }

    public void setReportUUID(@Nullable String reportUUID) {
        this.reportUUID = reportUUID;
    }

    public @Nullable String getAuditReportPath() {
        return auditReportPath;
    }

    public void setAuditReportPath(@Nullable String auditReportPath) {
        this.auditReportPath = auditReportPath;
    }

    public boolean isNoAutoCancel() {
        return noAutoCancel;
    }

    public void setNoAutoCancel(boolean noAutoCancel) {
        this.noAutoCancel = noAutoCancel;
    }

    /**
     * Defaults to null; subclasses with an MDX statement can override it to supply one.
     */
    public @Nullable String getMdxForCancelReport() {
        return null;
    }

    public abstract @Nullable String getSchema();

    public abstract boolean isSchemaWrite();

    /**
     * The simple class name, the same name that getTrackingInfo prints.
     */
    public String getInternalTypeName() {
        return this.getClass().getSimpleName();
    }

    public GviQueryKind getKind() {
        return GviQueryKind.OTHER;
    }

    public abstract String getUserFriendlyTypeName();

    /**
     * Queries are monitored unless a subclass overrides this to return false.
     */
    public boolean isMonitored() {
        return true;
    }

    public abstract GviResponse execute(GviQueryContext queryContext);

    /**
     * Builds a report-repository context from the server request context and this query's version,
     * with null as the third argument.
     */
    protected IOlapDocsRequestContext createRepositoryContext(GviQueryContext queryContext) {
        final IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
        return new OlapReportRepositoryRequestContext(serverRequestContext, version, null);
    }

    /**
     * Asks the application context for the docs repository, bound to the runtime context of this
     * query context.
     */
    protected OlapDocsRepository getDocsRepository(GviQueryContext queryContext) {
        final IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
        return serverRequestContext.getApplicationContext().getDocsRepository(queryContext.asRuntimeContext());
    }

    /**
     * Defaults to null; subclasses may override it to give a cell count maximum.
     */
    public @Nullable Integer getCellCountMax() {
        return null;
    }

    /**
     * Defaults to null; subclasses may override it to give a timeout in seconds.
     */
    public @Nullable Integer getTimeoutS() {
        return null;
    }

}
