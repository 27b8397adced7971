/*
 * Runs one GVI request for MDX text against a schema and turns the engine's result into a GVI
 * response, either a single statement or a script. doExecute delegates to doExecuteEx, which picks
 * a path from the compilation info type held by the query context. Statements go through
 * doExecuteForMdxStatement, which tries the result cache first, then executes and serializes a
 * tidy response. Scripts go through doExecuteForScriptStatement, which returns the per-statement
 * results as JSON. The info field collects timing, cache-hit and debugger properties along the way
 * and is attached to the response at the end; debug mode neither reads from nor writes to the
 * result cache.
 */
package rallemex.iccube.server.gvi.request.executemdx;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.requesthandler.debugger.DebugMdxQueryExecTree;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptExecutionInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxStatementCompilationInfo;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptErrorDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptRegularDataSet;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheInfo;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;
import rallemex.iccube.olap.eval.select.OlapTopLevelSelectInstr;
import rallemex.iccube.olap.goodies.debugger.OlapMdxDebugNodeCollector;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviJsonFileResponse;
import rallemex.iccube.server.gvi.request.common.GviMdxErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviQueryKind;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviResponseInfo;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviException;
import rallemex.iccube.server.gvi.request.common.errors.GviSchemaNotFoundException;
import rallemex.iccube.server.gvi.tidy.serialize.GviTidySerializerUtils;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * GVI query backing the MDX console; one instance serves one execution, because the info field
 * accumulates properties for that run.
 */
public class GviExecuteMdxQuery extends GviSchemaOlapEngineQuery {

    /**
     * Only reported through isForScript; the execution path is chosen from the compilation info
     * type, not from this flag.
     */
    private final boolean script;
    /**
     * Any non-null value, including an empty string, turns on debug mode, and the value becomes
     * the query id of the stored debugger tree and the debuggerTreeUID info property.
     */
    private final @Nullable String debug;
    /**
     * Holds the possibly augmented text, which goes into the cache key, error responses, the
     * cancel report and the request's MDX detail.
     */
    private final String mdx;
    /**
     * This limit, tidyMaxRowCount and timeoutS are all part of the result cache key, so differing
     * limits never share a cached result.
     */
    private final @Nullable Integer cellCountMax;
    private final @Nullable Integer tidyMaxRowCount;
    private final @Nullable Integer timeoutS;
    private final @Nullable String[] initialSelection;
    /**
     * Filled during execution and attached to the response only when it ends up non-empty.
     */
    private final GviResponseInfo info;

    public GviExecuteMdxQuery(
            final String uuid,
            final String schema,
            final boolean script,
            final @Nullable String debug,
            final String mdx,
            final @Nullable String[] initialSelection,
            final @Nullable String initialSelectionV,
            final @Nullable Integer cellCountMax,
            final @Nullable Integer tidyMaxRowCount,
            final @Nullable Integer timeoutS) {
        super(uuid, schema);
        this.script = script;
        this.debug = debug;
        // Appends a trailing MDX line comment, so the initial selection becomes part of the text
        // and of the cache key; for example "SELECT ..." with initialSelectionV "a" becomes
        // "SELECT ...\n//initialSelection=a".
        this.mdx = initialSelectionV == null ? mdx : new StringBuilder()
                .append(mdx)
                .append('\n').append("//")
                .append("initialSelection").append('=')
                .append(initialSelectionV)
                .toString();
        this.initialSelection = initialSelection;
        this.cellCountMax = cellCountMax;
        // Treats -1 as "no limit": -1 and null both become null, and any other value such as 500
        // is kept unchanged.
        this.tidyMaxRowCount = tidyMaxRowCount != null ? tidyMaxRowCount == -1 ? null : tidyMaxRowCount : null;
        this.timeoutS = timeoutS;
        this.info = new GviResponseInfo();
    }

    @Override
    public boolean isForMdxConsole() {
        return true;
    }

    public boolean isForScript() {
        return script;
    }

    public boolean isForDebug() {
        return debug != null;
    }

    @Override
    public GviQueryKind getKind() {
        return GviQueryKind.MDX;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Execute MDX";
    }

    public String getMdx() {
        return mdx;
    }

    public @Nullable String[] getInitialSelection() {
        return initialSelection;
    }

    @Override
    public String getMdxForCancelReport() {
        return mdx;
    }

    public @Nullable Integer getTidyMaxRowCount() {
        return tidyMaxRowCount;
    }

    @Override
    public @Nullable Integer getCellCountMax() {
        return cellCountMax;
    }

    @Override
    public @Nullable Integer getTimeoutS() {
        return timeoutS;
    }

    @Override
    protected GviResponse doExecute(final GviQueryContext queryContext) throws GviException {
        // doExecuteEx sets properties on info as it runs; an empty info is not attached at all.
        final GviResponse response = doExecuteEx(queryContext);
        if (!info.isEmpty()) {
            response.attachInfo(info);
        }
        return response;
    }

    private GviResponse doExecuteEx(final GviQueryContext queryContext) throws GviException {

        final OlapEngineRequestContext olapEngineRequestContext = queryContext.getOlapEngineRequestContext();
        // The debugger tree is stored in the session context, so debugging a session-less request
        // is rejected up front with an error table.
        if (isForDebug() && olapEngineRequestContext.isSessionLess()) {
            return asErrorTable(olapEngineRequestContext, CdError.create(
                    OlapErrorCode.MDX_DEBUG_SESSION_MISMATCH, new Serializable[0])
            );
        }

        // Recorded before any branching, so the MDX detail is logged even when a later step
        // returns an error.
        olapEngineRequestContext.onMdxDetailAdded("MDX", getSchema(), mdx);

        final ICompilationInfo ci = queryContext.getMdxCompilationInfo();
        // Only statement and script compilation infos are handled; anything else, including null,
        // is logged and raised as a RuntimeException.
        if (ci instanceof OlapEngineMdxStatementCompilationInfo compilationInfo) {
            return doExecuteForMdxStatement(queryContext, compilationInfo);
        } else if (ci instanceof OlapEngineMdxScriptCompilationInfo compilationInfo) {
            final OlapResScriptDataSet result = compilationInfo.getResult();
            final OlapScriptInstr instr = compilationInfo.getScriptInstr();
            // A script with no compile-time result and exactly one statement that is a select or
            // drillthrough is rerouted as a plain statement, so it gets result caching, debugging
            // and a tidy response; scripts with such statements among others fall through and are
            // rejected later with MDX_SCRIPT_WITH_SELECT.
            if (result == null && instr != null) {
                final List<OlapStatementInstr> statements = instr.getStatements();
                if (statements.size() == 1) {
                    final OlapStatementInstr statement = statements.getFirst();
                    if (statement instanceof OlapTopLevelSelectInstr
                            || statement instanceof OlapDrillthroughInstr) {
                        return doExecuteForMdxStatement(
                                queryContext,
                                compilationInfo.toStatementCompilationInfo()
                        );
                    }
                }
            }
            // Debugging is refused for the remaining scripts; the check follows the reroute, so a
            // single-select script can still be debugged.
            if (isForDebug()) {
                return asErrorTable(olapEngineRequestContext, CdError.create(
                        OlapErrorCode.DEBUGGER_SCRIPT_ERROR, new Serializable[0])
                );
            }
            return doExecuteForScriptStatement(queryContext, compilationInfo);
        } else {
            OlapLoggers.MDX_EVALUATION.error("internal error : unexpected compilation info : " + (ci != null ? ci.getClass().getName() : "null"));
            throw new RuntimeException("internal error : unexpected compilation info");
        }
    }

    protected GviResponse doExecuteForMdxStatement(final GviQueryContext queryContext, final OlapEngineMdxStatementCompilationInfo compilationInfo) throws GviException {

        final OlapEngineRequestContext olapEngineRequestContext = queryContext.getOlapEngineRequestContext();
        final OlapEngineMdxHelper mdxHelper = compilationInfo.getHelper();

        // A result already produced at compile time is turned into a response directly, with null
        // cache info, so it is neither looked up in nor stored in the cache.
        final OlapResStatementDataSet compilationResult = compilationInfo.getResult();
        if (compilationResult != null) {
            return asGviResponse(queryContext, mdxHelper.getInstrExecListener(), null, olapEngineRequestContext, compilationResult);
        }

        // doExecuteFromCache fills this holder with schema, cache and key even on a miss, and the
        // same holder is then used to execute and to store the fresh result.
        final OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo = new OlapResultCacheInfo<>();
        final GviResponse cachedResponse = doExecuteFromCache(resultCacheInfo, compilationInfo.getStatementInstr(), queryContext);
        if (cachedResponse != null) {
            // Set only on a cache hit; executedMS is set only when the statement actually runs.
            info.setProperty(GviResponseInfo.KEYS.executedFromCache, true);
            return cachedResponse;
        }

        // The schema is written into resultCacheInfo by doExecuteFromCache before any of its
        // non-throwing returns, so null here is treated as an internal error.
        final OlapSchema schema = resultCacheInfo.getSchema();
        if (schema == null) {
            throw new RuntimeException("internal error : missing schema");
        }
        // Null unless MDX auditing is active; a failed lookup also gives null rather than aborting
        // execution.
        final String reportPath = extractReportPathForAudit(queryContext);
        final String cachedMdxHash = resultCacheInfo.getMdxHash();

        // The measured time covers only statement execution, not the serialization done afterwards
        // in asGviResponse.
        final long startMS = System.currentTimeMillis();
        final OlapResStatementDataSet result = mdxHelper.executeMdxStatement(compilationInfo, cachedMdxHash, schema, reportPath);
        info.setProperty(GviResponseInfo.KEYS.executedMS, CdTimeUtils.formatMillisA(System.currentTimeMillis() - startMS));

        return asGviResponse(queryContext, mdxHelper.getInstrExecListener(), resultCacheInfo, olapEngineRequestContext, result);
    }

    /**
     * Resolves the report path from the docs repository when a non-blank report UUID is set,
     * otherwise uses the audit report path; repository or runtime failures are logged as warnings
     * and give null, so auditing never fails the query.
     */
    private @Nullable String extractReportPathForAudit(final GviQueryContext queryContext) {
        if (!queryContext.isMdxAuditActive()) {
            return null;
        }
        try {
            final String reportUUID = getReportUUID();
            final String path;
            if (CdStringUtils.isNotNullAndNotBlank(reportUUID)) {
                final IOlapDocsRequestContext repositoryContext = createRepositoryContext(queryContext);
                final OlapDocsRepository repository = getDocsRepository(queryContext);
                path = repository.asPathFromReportRootData(repositoryContext, reportUUID);
            } else {
                path = getAuditReportPath();
            }
            return path;
        } catch (final OlapDocsErrorException | RuntimeException ex) {
            final String reportUUID = getReportUUID();
            final String auditPath = getAuditReportPath();
            final String path;
            // Builds a log suffix from whichever identifier exists, preferring the UUID; UUID
            // "abc" gives " [abc]", and neither gives an empty suffix.
            if (CdStringUtils.isNotNullAndNotBlank(reportUUID)) {
                path = " [" + reportUUID + "]";
            } else if (CdStringUtils.isNotNullAndNotBlank(auditPath)) {
                path = " [" + auditPath + "]";
            } else {
                path = "";
            }
            OlapLoggers.REQUEST.warn("could not retrieve the report path for audit purpose" + path, ex);
            return null;
        }
    }

    /**
     * Returns null on any miss: caching disabled, no cache available, debug mode, no stored entry,
     * or a read failure. The caller then executes the statement.
     */
    private @Nullable GviResponse doExecuteFromCache(
            final OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo,
            final @Nullable OlapStatementInstr statementInstr,
            final GviQueryContext queryContext) throws GviException {

        final OlapEngineRequestContext olapEngineRequestContext = queryContext.getOlapEngineRequestContext();

        if (statementInstr == null) {
            throw new RuntimeException("internal error: missing MDX evaluation instruction");
        }

        // The schema is fetched under the instruction's lock mode before the cache-enabled check,
        // so execution has a schema even when caching is off.
        final IcCubeSchemaAccessLockMode schemaAccessLockMode = statementInstr.getSchemaAccessLockMode();
        final OlapSchema schema = getExistingLoadedSchema(olapEngineRequestContext, schemaAccessLockMode);
        resultCacheInfo.setSchema(schema);

        if (!statementInstr.isResultCacheEnabled()) {
            return null;
        }

        final OlapResultCache resultCache = olapEngineRequestContext.getOrCreateResultCache(IOlapProtocol.GVI, schema);
        if (resultCache == null) {
            return null;
        }
        // Setting the cache and then the key is what later lets createResultStoreInformation build
        // metadata and the response code store the result.
        resultCacheInfo.setResultCache(resultCache);

        // The key combines the augmented MDX text, the initial selection array and the three
        // limits, so any difference in them yields a separate cache entry.
        final GviResultStoreReferenceKey resultKey = new GviTidyResultStoreReferenceKey(
                mdx, initialSelection, cellCountMax, tidyMaxRowCount, timeoutS);
        resultCacheInfo.setResultKey(resultKey);

        final String reportPath = extractReportPathForAudit(queryContext);
        // In debug mode the cache is not read, so the statement always executes and the debug
        // listener can collect the tree stored afterwards.
        final OlapResultStoreDeSerializer cachedResult_ = !isForDebug() ? resultCache.getResult(
                olapEngineRequestContext,
                resultKey,
                reportPath) : null;
        if (cachedResult_ == null) {
            return null;
        }

        // Describes this request's cache context (locale, role, schema identity, refresh time,
        // permissions, MDX hash, request id), which is compared against the cached entry's own
        // information.
        final OlapResultStoreInformation currentResultInfo = createResultStoreInformation(olapEngineRequestContext, resultCacheInfo);
        final OlapResultStoreInformation cachedResultInfo = cachedResult_.getInfo();

        // "n/a" is used only when the cached entry carries no stored information.
        final String cachedRequestId = cachedResultInfo != null ? String.valueOf(cachedResultInfo.requestId) : "n/a";

        olapEngineRequestContext.onDetailAdded("MDX (cache)", "Got result from cache [cached-request-id:" + cachedRequestId + "]");

        if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isInfoEnabled()) {
            OlapLoggers.MDX_EVALUATION_RESULT_CACHE.info("[result-cache] MDX "
                    + olapEngineRequestContext.getRequestId().getId()
                    + " result from cache [cached-request-id:" + cachedRequestId + "]");
        }

        // The detailed comparison log runs only at debug level, while the consistency assertion
        // below runs whenever cached information exists.
        if (cachedResultInfo != null && OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled()) {
            final String prefix = "[result-cache] MDX "
                    + olapEngineRequestContext.getRequestId().getId()
                    + " ";
            cachedResultInfo.log(OlapLoggers.MDX_EVALUATION_RESULT_CACHE, prefix, currentResultInfo);
        }

        if (cachedResultInfo != null) {
            final String prefix = "[result-cache] MDX "
                    + olapEngineRequestContext.getRequestId().getId()
                    + " ";
            cachedResultInfo.assertConsistency(OlapLoggers.MDX_EVALUATION_RESULT_CACHE, prefix, currentResultInfo);
        }

        // An IOException while rebuilding the cached response counts as a miss: it is logged and
        // null makes the caller execute the statement afresh.
        try {
            return GviTidySerializerUtils.asMdxResponseFromCache(olapEngineRequestContext, this, currentResultInfo, cachedResult_);
        } catch (final IOException ex) {
            OlapLoggers.MDX_EVALUATION_RESULT_CACHE.error("[result-cache] MDX "
                            + olapEngineRequestContext.getRequestId().getId()
                            + " could not retrieve the result from cache",
                    ex);
            return null;
        }
    }

    /**
     * Checks run in a fixed order: error, blank, command, then a data result. Only data results
     * are serialized as tidy responses and possibly cached.
     */
    private GviResponse asGviResponse(
            final GviQueryContext queryContext,
            final @Nullable OlapInstrExecListener listener,
            @Nullable OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo,
            final OlapEngineRequestContext olapEngineRequestContext,
            final OlapResStatementDataSet result) {

        if (result.isError()) {
            OlapLoggers.MDX_EVALUATION.error(
                    "MDX evaluated on error : %s \n%s"
                            .formatted(result.getErrorMessage(), result.getMdx()));
            return asErrorTable(olapEngineRequestContext, result);
        }

        // Blank and command results both produce an empty data table response and are never
        // cached.
        if (result.isBlank()) {
            return new GviDataTableResponse(olapEngineRequestContext, null);
        }

        if (result.isCommand()) {
            return new GviDataTableResponse(olapEngineRequestContext, null);
        }

        final boolean hasCellOnError = result.hasCellsOnError();
        // The result is still returned, but clearing resultCacheInfo makes
        // createResultStoreInformation return null and keeps asMdxResponseAndCache from storing
        // it.
        if (hasCellOnError) {
            OlapLoggers.MDX_EVALUATION.error(
                    "MDX evaluated w/ cell(s) on error\n%s"
                            .formatted(result.getMdx()));
            resultCacheInfo = null; // we do not store the result, if some cells are on error
        }

        // Null whenever no cache or key is available, which covers compile-time results, disabled
        // caching and cell errors; logging is skipped in that case.
        final OlapResultStoreInformation resultInfo = createResultStoreInformation(olapEngineRequestContext, resultCacheInfo);
        if (resultInfo != null) {
            final String prefix = "MDX "
                    + olapEngineRequestContext.getRequestId().getId()
                    + " ";
            resultInfo.log(OlapLoggers.MDX_EVALUATION, prefix, result);
        }

        return asGviTidyResponse(
                queryContext, listener,
                olapEngineRequestContext,
                resultCacheInfo, resultInfo,
                result);
    }

    /**
     * Called only after isError() is true and relies on error results being
     * OlapResErrorMdxStatementDataSet; any other type would throw ClassCastException here.
     */
    private GviResponse asErrorTable(final OlapEngineRequestContext olapEngineRequestContext, final OlapResStatementDataSet result) {
        final OlapResErrorMdxStatementDataSet errorResult = (OlapResErrorMdxStatementDataSet) result;
        final CdError error = errorResult.getException().getError();
        return asErrorTable(olapEngineRequestContext, error);
    }

    /**
     * A source range, taken from the error location with offset 0, is provided only for reporting
     * requests; the response carries the augmented MDX text.
     */
    private GviMdxErrorResponse asErrorTable(final OlapEngineRequestContext olapEngineRequestContext, final CdError error) {
        final UxMdxRange range;
        if (olapEngineRequestContext.isReportingMF()) {
            range = UxUtils.setupMdxRange(0, error.getLocation());
        } else {
            range = null;
        }
        return new GviMdxErrorResponse(error.getCode(), error.getParams(), mdx, range);
    }

    /**
     * Returns null unless both the result cache and the result key have been set; otherwise it
     * gathers the cache key's context and the MDX hash into one record for logging, comparison and
     * storage.
     */
    private @Nullable OlapResultStoreInformation createResultStoreInformation(
            final OlapEngineRequestContext context,
            final @Nullable OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo) {
        if (resultCacheInfo == null || resultCacheInfo.getResultCache() == null || resultCacheInfo.getResultKey() == null) {
            return null;
        }
        final OlapResultCache cache = resultCacheInfo.getResultCache();
        final OlapResultCacheKey cacheKey = cache.getCacheKey();
        final String locale = cacheKey.getLocale().toString();
        final String roleName = cacheKey.getRoleName();
        final String schemaName = cacheKey.getSchemaName();
        final String schemaId = cacheKey.getSchemaId();
        final Date schemaRefreshTime = cacheKey.getSchemaRefreshTime();
        final String schemaPermsId = cacheKey.getSchemaPermission().getUuid();
        final GviResultStoreReferenceKey resultKey = resultCacheInfo.getResultKey();
        final String mdxHash = resultKey.getHash();
        final long requestId = context.getRequestId().getId();
        return new OlapResultStoreInformation(
                locale, roleName, schemaName,
                schemaId, schemaRefreshTime, schemaPermsId,
                mdxHash, requestId);
    }

    private GviResponse asGviTidyResponse(
            final GviQueryContext queryContext,
            final @Nullable OlapInstrExecListener listener,
            final OlapEngineRequestContext engineRequestContext,
            final @Nullable OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo,
            final @Nullable OlapResultStoreInformation resultInfo,
            final OlapResStatementDataSet result) {

        try {
            // The debugger tree is saved only when the listener is a debug node collector. It is
            // stored per schema in the session under the debug value, with script offset 0 because
            // a statement starts at the beginning of the text.
            if (isForDebug() && listener instanceof OlapMdxDebugNodeCollector debugger) {
                final String schemaName = result.getSchemaName();
                final IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
                final IcCubeServerSessionContext sessionContext = serverRequestContext.getSessionContext();
                final String queryId = debug;
                final int scriptOffset = 0;
                sessionContext.setMdxDebuggerTree(schemaName, new DebugMdxQueryExecTree(
                        queryId,
                        scriptOffset,
                        debugger.getRoot()));
                info.setProperty(GviResponseInfo.KEYS.debuggerTreeUID, queryId);
            }
            // Debug runs pass null cache info, so their results are never stored; the same
            // response path serializes and caches the result.
            return GviTidySerializerUtils.asMdxResponseAndCache(
                    engineRequestContext,
                    this,
                    !isForDebug() ? resultCacheInfo : null,
                    resultInfo,
                    result);

        } catch (final IOException ex) {
            OlapLoggers.MDX_EVALUATION.error("[response] MDX "
                            + engineRequestContext.getRequestId().getId()
                            + " could not serialize the response",
                    ex);
            return asError(new GviError(GviErrorCode.RESPONSE_SERIALIZATION_ERROR, ex.getMessage()));
        }
    }

    /**
     * Executes an MDX script that was not rerouted as a single statement and returns its statement
     * results as a JSON file response, or an error table.
     */
    private GviResponse doExecuteForScriptStatement(
            final GviQueryContext queryContext,
            final OlapEngineMdxScriptCompilationInfo compilationInfo) throws GviSchemaNotFoundException {

        final OlapEngineRequestContext context = queryContext.getOlapEngineRequestContext();

        final Object result;

        final OlapResScriptDataSet compilationResult = compilationInfo.getResult();
        // A compile-time script result is expected to be an error; any other type is logged and
        // raised as an internal error.
        if (compilationResult != null) {
            if (compilationResult instanceof OlapResScriptErrorDataSet dataSetError) {
                final CdError error = dataSetError.getError().getError();
                return asErrorTable(context, error);
            } else {
                OlapLoggers.MDX_EVALUATION.error("internal error: unexpected MDX script compilation : " + compilationResult.getClass().getName());
                throw new RuntimeException("internal error: unexpected MDX script compilation");
            }
        }
        final OlapScriptInstr scriptInstr = compilationInfo.getScriptInstr();
        if (scriptInstr == null) {
            throw new RuntimeException("internal error: missing MDX script evaluation instruction");
        }

        final List<OlapStatementInstr> statements = scriptInstr.getStatements();
        // An empty script yields an empty regular data set without loading the schema or running
        // anything.
        if (statements.isEmpty()) {
            // nothing to execute: empty script result
            result = new OlapResScriptRegularDataSet(compilationInfo.getName(), compilationInfo.getSchema());
        } else {
            // Any select or drillthrough in the script is rejected with its own location range,
            // before the schema is loaded; single-statement selects never reach here because they
            // were rerouted earlier.
            for (final OlapStatementInstr statement : statements) {
                if (statement instanceof OlapTopLevelSelectInstr || statement instanceof OlapDrillthroughInstr) {
                    final CdError error = CdError.create(OlapErrorCode.MDX_SCRIPT_WITH_SELECT, new Serializable[0]);
                    error.setLocation(statement.getLocationRange());
                    return asErrorTable(context, error);
                }
            }

            // The schema is loaded under the script's lock mode only when there are statements to
            // execute.
            final IcCubeSchemaAccessLockMode schemaAccessLockMode = scriptInstr.getSchemaAccessLockMode();
            final OlapSchema schema = getExistingLoadedSchema(context, schemaAccessLockMode);
            final OlapEngineMdxScriptExecutionInfo executionInfo = compilationInfo.asExecutionInfo();
            final OlapEngineMdxHelper mdxHelper = compilationInfo.getHelper();

            result = mdxHelper.executeMdxScriptUX(executionInfo, schema);
        }

        // The evaluation gives either an error, which becomes an error table, or a regular data
        // set whose statement results are serialized as JSON; any other type is an internal error.
        if (result instanceof OlapResScriptErrorDataSet resultE) {
            final CdError error = resultE.getError().getError();
            return asErrorTable(context, error);
        } else if (result instanceof OlapResScriptRegularDataSet resultDS) {
            try {
                final List<OlapResStatementDataSet> results = resultDS.getStatementResults();

                final IOlapSerializedTidyResource jsonT = new GviScriptInfos(results)
                        .serializeAsJson(context);

                return new GviJsonFileResponse(jsonT);
            } catch (final IOException ex) {
                OlapLoggers.MDX_EVALUATION.error("[response] MDX "
                                + context.getRequestId().getId()
                                + " could not serialize the response",
                        ex);
                return asError(new GviError(GviErrorCode.RESPONSE_SERIALIZATION_ERROR, ex.getMessage()));
            }
        } else {
            OlapLoggers.MDX_EVALUATION.error("internal error: unexpected MDX script evaluation : " + result.getClass().getName());
            throw new RuntimeException("internal error: unexpected MDX script evaluation");
        }
    }

}
