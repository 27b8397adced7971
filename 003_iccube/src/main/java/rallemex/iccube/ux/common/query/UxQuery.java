/*
 * Subclasses describe their needs by overriding the default flag getters (schema, lock mode, load
 * and unload, monitoring) and put their own work in executeQuery. The final execute method keeps a
 * fixed order: a shortcut when the context reports missing, then the authorization check, then
 * executeQuery, then decoration of payload replies. Helpers combine free-text search with column
 * filters on row lists and build OlapPath values. Callers can attach per-request data (version,
 * verbosity, window and widget info) after construction.
 */
package rallemex.iccube.ux.common.query;

import rallemex.common.exception.ICdException;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.util.OlapOOM;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.announcement.IcCubeAnnouncementUtils;
import rallemex.iccube.ux.admin.queries.docs.UxDocsEntryPath;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.filter.UxFilterValue;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataMissingReplyPayload;
import rallemex.iccube.ux.console.queries.lix.UxRegisterLixQueryMeta;
import rallemex.iccube.ux.console.queries.logout.UxLogoutQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The UxQuery is the base class for all queries sent by the client to the server.
 * <p>
 * The main method on a query {@link UxQuery#execute} checks the authorization, runs {@link #executeQuery} and
 * returns the {@link UxReply} sent back by the server; payload replies get additional information attached
 * (license expiry warning, OOM, system announcement, ...).
 * <p>
 * Each {@link UxQuery} belongs to a {@link UxQueryKind}:
 * <ul>
 * <li>{@link UxQueryKind#OTHER}</li>
 * <li>{@link UxQueryKind#MDX}</li>
 * <li>{@link UxQueryKind#LOAD}</li>
 * </ul>
 */
public abstract class UxQuery {
    /**
     * Supplies the query name and the authorization check run at the start of execute.
     */
    protected final UxQueryMeta meta;
    protected final OlapRequestId requestId;

    /**
     * version and verbosity are volatile, so a value set by one thread is seen by another thread
     * that reads it later.
     */
    @Nullable
    private volatile CdVersion version;
    @Nullable
    private volatile OlapRequestVerbosity verbosity;

    /**
     * windowUId, requestScope, widgetUId and timestamp are only ever set together by setGviInfo
     * and stay null until then.
     */
    @Nullable
    private String windowUId;
    @Nullable
    private String requestScope;
    @Nullable
    private String widgetUId;
    @Nullable
    private Long timestamp;

    public UxQuery(UxQueryMeta meta, OlapRequestId requestId) {
        this.meta = meta;
        this.requestId = requestId;
    }

    // [getters]
    // =================================================================================================================

    public OlapRequestId getRequestId() {
        return requestId;
    }

    public UxConsoleConstants.QueryName getQueryName() {
        return meta.queryName();
    }

    public UxQueryKind getKind() {
        // The default kind is OTHER; subclasses override it to report MDX or LOAD.
        return UxQueryKind.OTHER;
    }

    public String getInternalTypeName() {
        return getClass().getSimpleName();
    }

    public String getUserFriendlyTypeName() {
        return meta.queryName().name();
    }

    public String getTrackingInfo() {
        String kind = getKind().name();
        String schema = getSchemaName();
        String type = getClass().getSimpleName();
        String uuid = requestId.getClientUUID();
        // Example: kind OTHER, no schema, class Foo and client UUID u1 give "OTHER (schema:none)
        // Foo u1".
        return kind + " (" + (schema != null ? "schema:" + schema : "schema:none") + ") " + type + " " + uuid;
    }

    public String getLoggerInfo() {
        return "[UX] request [" + getClass().getSimpleName() + "]";
    }

    public void setupMdxRequestProperties(OlapEngineRequestContext requestContext) {
    }

    /**
     * Returning true lets a query run normally when the context reports missing. The default false
     * sends it to executeForMissing instead.
     */
    protected boolean isAcceptedForMissing() {
        return false;
    }

    public boolean ignoreCSRFToken() {
        return false;
    }

    public boolean isMonitored() {
        return false;
    }

    public boolean isLoadMonitoring() {
        return false;
    }

    @Nullable
    public OlapChattyRequest isChattyRequest() {
        // Derived from isLoadMonitoring, so only load-monitoring queries are marked chatty;
        // everything else gets null.
        if (isLoadMonitoring()) {
            return OlapChattyRequest.loadMonitoringSchema;
        }
        return null;
    }

    @Nullable
    public OlapRequestVerbosity getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(@Nullable OlapRequestVerbosity verbosity) {
        this.verbosity = verbosity;
    }

    @Nullable
    public String getMdxForCancelReport() {
        return null;
    }

    public boolean isMonitoredForTimeout() {
        return false;
    }

    public boolean isSchemaLifeCycle() {
        return false;
    }

    @Nullable
    public String getSchemaLifeCycleName() {
        return null;
    }

    public boolean isForAllSchemas() {
        return false;
    }

    @Nullable
    public String getSchemaName() {
        return null;
    }

    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // By default a query takes no schema access lock; subclasses that touch a schema override
        // this.
        return IcCubeSchemaAccessLockMode.NONE;
    }

    @Nullable
    public OlapFile getSchemaFactoryFileName(UxServerRequestContext context) {
        return null;
    }

    @Nullable
    public String getSchemaOfflineSnapshotName() {
        return null;
    }

    public boolean isCreateOfflineOnly() {
        return false;
    }

    public boolean isLoadSchema() {
        return false;
    }

    public boolean isFullLoadSchema() {
        return false;
    }

    public boolean isUnloadSchema() {
        return false;
    }

    public boolean isLoadPartitions() {
        return false;
    }

    public boolean isUnloadPartitions() {
        return false;
    }

    public boolean isLoadMeasureGroup() {
        return false;
    }

    /**
     * No-op hook that subclasses can override to set up state from the request context.
     */
    public void initialize(UxServerRequestContext requestContext) {
    }

    // [operations]
    // =================================================================================================================

    public final UxReply execute(UxQueryContext queryContext) {
        boolean isLixMissing = queryContext.isMissing();
        // The missing check comes before assertAuthorized, so in that case the init payload is
        // returned without any authorization check or call to executeQuery.
        if (isLixMissing && !isAcceptedForMissing()) {
            return executeForMissing(queryContext);
        }

        try {
            // A failed check throws, so executeQuery never runs for an unauthorized caller.
            meta.assertAuthorized(queryContext);

            UxReply reply = executeQuery(queryContext);

            // REST API callers get none of the UI decorations (license warning, OOM, use cases,
            // apps); only the system announcement below applies to them too.
            if (!queryContext.isForRestApi()) {
                // Replies that are not payload replies are returned unchanged, with nothing
                // attached.
                if (reply instanceof UxPayloadReply) {
                    UxPayloadReply payloadReply = (UxPayloadReply) reply;
                    attachLicenseExpiryWarning(queryContext, payloadReply);
                    attachOOM(queryContext, payloadReply);
                    attachUseCaseAdditionalInfo(queryContext, payloadReply);
                    attachUseCase(queryContext, payloadReply);
                    attachUseCases(queryContext, payloadReply);
                    attachApps(queryContext, payloadReply);
                }
            }

            if (reply instanceof UxPayloadReply) {
                UxPayloadReply payloadReply = (UxPayloadReply) reply;
                attachSystemAnnouncement(queryContext, payloadReply);
            }

            return reply;
        } catch (OlapRoleAuthorizationException | OlapRoleAuthorizationRuntimeException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] auth. error", ex);

            // Both caught types are treated as ICdException to pull out the CdError sent back to
            // the client.
            return UxReply.error(queryContext, ((ICdException) ex).getError());
        }
    }

    /**
     * Builds the console init payload shown when the context reports missing. It contains the
     * translated title, the user's role and name, a logout action (added only when one is
     * created), and the register action passed on its own.
     */
    private UxReply executeForMissing(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        String appTitle = babylon.translate("appConsoleTitle");
        String roleName = queryContext.getUserRoleName();
        String userName = queryContext.getUserName();

        List<UxAction> actions = new ArrayList<>();

        UxAction logout = UxLogoutQueryMeta.createAction(queryContext);
        if (logout != null) {
            actions.add(logout);
        }

        UxAction register = UxRegisterLixQueryMeta.createAction(queryContext);

        return UxReply.success(
                new UxConsoleInitDataMissingReplyPayload(appTitle, roleName, userName, actions, register)
        );
    }

    /**
     * Called only after authorization succeeds; its reply may then be decorated by execute.
     */
    protected abstract UxReply executeQuery(UxQueryContext queryContext);

    protected void attachLicenseExpiryWarning(UxQueryContext queryContext, UxPayloadReply reply) {
        // An expired license takes precedence over one that is about to expire; at most one
        // warning is attached, read from static engine fields.
        if (IcCubeEngine.expiredUI != null) {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            reply.withLicenseExpiryWarning(babylon.translate("licenseExpiredWarning", IcCubeEngine.expiredUI));
        } else if (IcCubeEngine.expiryUI != null) {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            reply.withLicenseExpiryWarning(babylon.translate("licenseExpiryWarning", IcCubeEngine.expiryUI));
        }
    }

    protected void attachOOM(UxQueryContext queryContext, UxPayloadReply reply) {
        // Reads a global flag, so once it is set every payload reply carries the translated OOM
        // message.
        if (OlapOOM.oom) {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            reply.withOOM(babylon.translate("oom"));
        }
    }

    protected void attachSystemAnnouncement(UxQueryContext queryContext, UxPayloadReply reply) {
        String ann = IcCubeAnnouncementUtils.getAnnouncement(queryContext.asRuntimeContext());
        // A null announcement leaves the reply untouched.
        if (ann != null) {
            reply.withSystemAnnouncement(ann);
        }
    }

    /**
     * These four hooks are empty here. execute calls them in this order, and only for non-REST
     * payload replies.
     */
    protected void attachUseCaseAdditionalInfo(UxQueryContext queryContext, UxPayloadReply reply) {
    }

    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    }

    protected void attachUseCases(UxQueryContext queryContext, UxPayloadReply reply) {
    }

    protected void attachApps(UxQueryContext queryContext, UxPayloadReply reply) {
    }

    // [searching, filtering]
    // =================================================================================================================

    protected <ROW> List<ROW> filter(
            @Nullable UxTableOptions tableOptions,
            @Nullable UxTableRowSearcher searcher,
            @Nullable UxFilterMetas filterMetas,
            List<ROW> rows
    ) {
        // Search and filters combine with AND: a row must pass every configured check. Example:
        // rows a, b, c, where the searcher accepts a and c and the filters accept b and c, give
        // only c.
        UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, searcher);
        UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);
        // With nothing configured, the same list instance is returned, null included. Otherwise a
        // new list is built, and null rows give an empty list.
        if ((rowSearcher == null) && (rowFilters == null)) {
            return rows;
        }

        List<ROW> filteredRows = new ArrayList<>();
        if (rows != null) {
            for (ROW row : rows) {
                if (((rowSearcher != null) && !rowSearcher.isAccepting(row)) ||
                    ((rowFilters != null) && !rowFilters.isAccepting(row))) {
                    continue;
                }

                filteredRows.add(row);
            }
        }

        return filteredRows;
    }

    @Nullable
    public UxRowFilters setupRowFilters(
            @Nullable UxTableOptions tableOptions, @Nullable UxFilterMetas filterMetas) {
        // Both the table options and the filter metadata are needed; a null or empty filter list
        // also means no filtering.
        if ((tableOptions != null) && (filterMetas != null)) {
            List<UxFilterValue> filters = tableOptions.getFilter();
            if ((filters == null) || filters.isEmpty()) {
                return null;
            }

            List<UxFilterMeta> filterMetaList = new ArrayList<>();
            for (UxFilterValue filter : filters) {
                // Metadata is looked up by each filter's name in the same order, so the two lists
                // passed to UxRowFilters line up index by index.
                filterMetaList.add(filterMetas.getMeta(filter.getName()));
            }

            return new UxRowFilters(filterMetaList, filters);
        } else {
            return null;
        }
    }

    @Nullable
    public UxTableSearcher setupRowSearcher(@Nullable UxTableOptions tableOptions, @Nullable UxTableRowSearcher searcher) {
        if ((tableOptions != null) && (searcher != null)) {
            String searchText = tableOptions.getSearchText();
            // A null or blank search text disables searching rather than matching every row.
            if (CdStringUtils.isNullOrBlank(searchText)) {
                return null;
            }

            return new UxTableSearcher(searchText, searcher);
        } else {
            return null;
        }
    }

    // [helpers]
    // =================================================================================================================

    protected static OlapPath setupOlapPath(@Nullable String path) {
        // A null or blank path means the root.
        if (CdStringUtils.isNullOrBlank(path)) {
            return OlapPath.ROOT;
        }

        return OlapPath.createFromSimplePath(path);
    }

    protected static OlapPath setupOlapPath(@Nullable UxDocsEntryPath path) {
        // A null entry path also means the root.
        if (path == null) {
            return OlapPath.ROOT;
        }

        return path.toOlapPath();
    }

    @Nullable
    public CdVersion getVersion() {
        return version;
    }

    public void setVersion(@Nullable CdVersion version) {
        this.version = version;
    }

    /**
     * Overwrites all four values at once; the request scope may be null.
     */
    public void setGviInfo(String windowUId, @Nullable String requestScope, String widgetUId, Long timestamp) {
        this.windowUId = windowUId;
        this.requestScope = requestScope;
        this.widgetUId = widgetUId;
        this.timestamp = timestamp;
    }

    @Nullable
    public String getWindowUId() {
        return windowUId;
    }

    @Nullable
    public String getRequestScope() {
        return requestScope;
    }

    @Nullable
    public String getWidgetUId() {
        return widgetUId;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Adds a label and value pair in insertion order. For the UI both tags are translated. For the
     * REST API the raw tags are kept, so keys and values stay stable across languages.
     */
    protected static void pLvL(UxQueryContext context, LinkedHashMap<String, String> values, String propertyTag, String valueTag) {
        boolean isForRestApi = context.isForRestApi();
        if (!isForRestApi) {
            UxBabylonService babylon = context.getUxBabylonService();
            values.put(babylon.translate(propertyTag), babylon.translate(valueTag));
        } else {
            values.put(propertyTag, valueTag);
        }
    }

    /**
     * Like pLvL, except that the value is never translated: only the property label changes for
     * the UI.
     */
    protected static void pLv(UxQueryContext context, LinkedHashMap<String, String> values, String propertyTag, String value) {
        boolean isForRestApi = context.isForRestApi();
        if (!isForRestApi) {
            UxBabylonService babylon = context.getUxBabylonService();
            values.put(babylon.translate(propertyTag), value);
        } else {
            values.put(propertyTag, value);
        }
    }
}
