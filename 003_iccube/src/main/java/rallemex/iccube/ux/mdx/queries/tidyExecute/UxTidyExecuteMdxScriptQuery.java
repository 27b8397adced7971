/*
 * Runs an MDX script sent by a tidy execute request and answers with a serialized reply.
 * executeQuery starts from the compilation info already in the query context. If compilation
 * produced a result, that result is replied directly. Otherwise it resolves the authorized schema,
 * tries the REST result cache through executeFromCache, and runs the script with the MDX helper
 * only on a miss. The OlapResultCacheInfo that executeFromCache fills in is passed on to asReply,
 * which builds the result store information from it and hands it to the serializer. asError turns
 * a failing result into a UxTidyExecuteMdxError with a source range and any Java native
 * compilation errors.
 */
package rallemex.iccube.ux.mdx.queries.tidyExecute;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;
import rallemex.common.javacompiler.CompilationException;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.exception.OlapException;
import rallemex.iccube.gwt.server.requesthandler.debugger.DebugMdxQueryExecTree;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptExecutionInfo;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperty;
import rallemex.iccube.olap.entity.properties.cell.OlapIntrinsicCellProperties;
import rallemex.iccube.olap.entity.result.script.OlapResScriptDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptErrorDataSet;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheInfo;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.exception.OlapJavaNativeCompilationEvaluationException;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.rest.RestResultStoreReferenceKey;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;
import rallemex.iccube.olap.goodies.debugger.OlapMdxDebugNodeCollector;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxExecuteScriptI;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxJavaNativeError;
import rallemex.iccube.ux.common.validation.UxJavaNativeErrors;
import rallemex.iccube.ux.common.validation.UxMdxRange;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.tidyExecute.result.UxTidyExecuteMdxError;
import rallemex.iccube.ux.mdx.queries.tidyExecute.result.UxTidyExecuteMdxScriptResult;
import rallemex.iccube.ux.processor.UxServerRequestContext;
import rallemex.iccube.ux.tidy.serialize.UxTidySerializerUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.Objects.requireNonNullElseGet;

public class UxTidyExecuteMdxScriptQuery extends UxMdxConsoleQuery implements UxExecuteScriptI {

    private final boolean json;

    private final boolean flat;

    private final boolean infos;

    private final String schemaName;

    /**
     * The script has no name, so "n/a" is always reported.
     */
    private final String scriptName = "n/a";

    /**
     * A new random UUID is made for each query object, so two queries with the same script text
     * report different MDX hashes. The cache key instead hashes the script itself.
     */
    private final String scriptHash = UUID.randomUUID().toString();

    private final String script;

    /**
     * Passed unchanged to the request properties as the row limit. It is null when the request
     * gave none.
     */
    @Nullable
    private final Integer tidyMaxRowCount;

    /**
     * When true, the extended default cell properties are requested. The flag is also part of the
     * result cache key.
     */
    private final boolean reportingMF;

    /**
     * Fixed to false, so isForDebug never reports debug mode.
     */
    private final boolean debug = false;

    protected UxTidyExecuteMdxScriptQuery(@NotNull UxQueryMeta meta,
                                          @NotNull OlapRequestId requestId,
                                          boolean json, boolean flat, boolean infos,
                                          @NotNull String schemaName,
                                          @NotNull String script,
                                          @Nullable Integer tidyMaxRowCount,
                                          boolean reportingMF) {
        super(meta, requestId);
        this.json = json;
        this.flat = flat;
        this.infos = infos;
        this.schemaName = schemaName;
        this.script = script;
        this.tidyMaxRowCount = tidyMaxRowCount;
        this.reportingMF = reportingMF;
    }

    @Override
    public String getSchema() {
        return schemaName;
    }

    @Override
    public String getScriptName() {
        return scriptName;
    }

    @Override
    public String getMdxHash() {
        return scriptHash;
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public boolean isForDebug() {
        return debug;
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public UxQueryKind getKind() {
        return UxQueryKind.MDX;
    }

    @Override
    public String getMdxForCancelReport() {
        return script;
    }

    @Override
    public boolean isMonitoredForTimeout() {
        return true;
    }

    @Override
    public void setupMdxRequestProperties(OlapEngineRequestContext requestContext) {
        // If reportingMF is false, no default cell property list is given, which is null here.
        List<OlapCellProperty> mdxDefaultRequestedCellProperties = reportingMF ? OlapIntrinsicCellProperties.DEFAULT_EX : null;
        requestContext.setupMdxRequestProperties(reportingMF, mdxDefaultRequestedCellProperties, true,
                tidyMaxRowCount, null, null, null);
    }

    @Override
    protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
        // The request id is turned into text, used in the reply payload and in log messages.
        final String requestId = "" + getRequestId().getId();
        // An offset of 0 means error ranges and the debugger tree are placed relative to the start
        // of the script.
        final int scriptOffset = 0;
        // start engine execution
        final OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
        // The script is recorded as a detail of the request before compilation or execution is
        // looked at.
        engineRequestContext.onMdxDetailAdded("MDX", schemaName, script);
        // compilation
        final OlapEngineMdxScriptCompilationInfo compilationInfo = queryContext.getMdxCompilationInfo();
        final OlapResScriptDataSet compilationResult = compilationInfo.getResult();
        // A result already present means compilation produced its own outcome. It is replied
        // directly, with no cache info, no schema lookup and no execution.
        if (compilationResult != null) {
            final OlapEngineMdxHelper mdxHelper = compilationInfo.getHelper();
            final OlapInstrExecListener listener = mdxHelper.getInstrExecListener();
            return asReply(queryContext, requestId, scriptOffset, listener, null, json, flat, infos, compilationResult);
        }
        // execution
        final OlapScriptInstr scriptInstr = requireNonNullElseGet(compilationInfo.getScriptInstr(),
                () -> {
                    // requireNonNullElseGet calls this supplier only when the script instruction
                    // is null, so a missing instruction at this point ends the request with a
                    // RuntimeException.
                    throw new RuntimeException("internal error: missing MDX script evaluation instruction");
                });
        // extract statements
        final List<OlapStatementInstr> statements = scriptInstr.getStatements();
        // check if there is something to execute
        if (statements.isEmpty()) {
            // A script with no statements gets an empty result without the schema being looked up
            // or the cache being touched.
            return UxReply.actionSuccess(UxTidyExecuteMdxScriptResult.empty(requestId));
        }
        // get schema
        final OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
        // The lock mode comes from the script instruction.
        OlapSchema schema = olapEngine.getAuthorizedSchema(engineRequestContext,
                scriptInstr.getSchemaAccessLockMode(), schemaName);
        // A null schema is reported as SCHEMA_MISSING with a translated message. The message is
        // wrapped in a successful action reply, so the error travels inside the result payload.
        if (schema == null) {
            final OlapBabylonService babylon = queryContext.getOlapBabylonService();
            final String message = babylon.translate("schemaNotFound", new Serializable[]{schemaName});
            return UxReply.actionSuccess(UxTidyExecuteMdxScriptResult
                    .createFromError(requestId,
                            new UxTidyExecuteMdxError(OlapErrorCode.SCHEMA_MISSING.getValue(), message)));
        }
        // try cached result
        OlapResultCacheInfo<RestResultStoreReferenceKey> resultCacheInfo = new OlapResultCacheInfo<>();
        // A non-null value is a complete reply served from the cache, and the engine is not run.
        UxReply cached = executeFromCache(queryContext, resultCacheInfo, compilationInfo, schema);
        if (cached != null) {
            return cached;
        }
        // execute with olap engine
        final long startNS = System.nanoTime();
        final OlapEngineMdxScriptExecutionInfo executionInfo = compilationInfo.asExecutionInfo();
        final OlapEngineMdxHelper mdxHelper = compilationInfo.getHelper();
        final OlapInstrExecListener listener = mdxHelper.getInstrExecListener();
        OlapResScriptErrorDataSet set = null;
        // Before running, the listener can reject the script. Its OlapException is turned into an
        // error data set, which asReply then reports as an error.
        if (listener != null) {
            try {
                listener.assertExecution(executionInfo.getScriptInstr());
            } catch (OlapException ex) {
                set = new OlapResScriptErrorDataSet(executionInfo.getName(), schema.getName(), ex);
            }
        }
        OlapResScriptDataSet o;
        if (set == null) {
            // Reached only when there is no listener or the listener raised nothing.
            o = mdxHelper.executeMdxScriptUX(executionInfo, schema);
        } else {
            o = set;
        }
        // Elapsed time since startNS is formatted only when debug logging is on.
        if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
            OlapLoggers.UX_REQUEST.debug("[UX] MDX : " + CdTimeUtils.formatNanosEx(startNS));
        }
        // as reply
        return asReply(queryContext, requestId, scriptOffset, listener, resultCacheInfo, json, flat, infos, o);
    }

    /**
     * Returns a reply built from a cached result, or null so the caller executes the script. Null
     * comes back when the context has no result cache, when the script is not fully cacheable, or
     * when the key has no entry. As a side effect it fills resultCacheInfo, which asReply reuses.
     */
    @Nullable
    private UxReply executeFromCache(@NotNull UxQueryContext queryContext,
                                     @NotNull OlapResultCacheInfo<RestResultStoreReferenceKey> resultCacheInfo,
                                     @NotNull OlapEngineMdxScriptCompilationInfo compilationInfo,
                                     @NotNull OlapSchema schema) {
        resultCacheInfo.setSchema(schema);
        final OlapEngineRequestContext context = queryContext.getOlapEngineRequestContext();
        final OlapResultCache resultCache = context.getOrCreateResultCache(IOlapProtocol.REST_API, schema);
        if (resultCache == null) {
            return null;
        }
        // The statements are counted by whether result caching is enabled. The counts stay at 0
        // when compilation already holds a result or no instruction exists.
        int cacheCount = 0;
        int noCacheCount = 0;
        OlapResScriptDataSet result = compilationInfo.getResult();
        final OlapScriptInstr instr = compilationInfo.getScriptInstr();
        if (result == null && instr != null) {
            List<OlapStatementInstr> statements = instr.getStatements();
            for (OlapStatementInstr statement : statements) {
                if (statement.isResultCacheEnabled()) {
                    cacheCount++;
                }
                else {
                    noCacheCount++;
                }
            }
        }
        // cache feature enabled
        boolean cache = cacheCount > 0 && noCacheCount == 0;
        if (cache) {
            resultCacheInfo.setResultCache(resultCache);
            // The key covers the script text and every output option. The same script asked with a
            // different json, flat, infos, row limit or reportingMF value maps to a different
            // entry.
            RestResultStoreReferenceKey resultKey = new RestResultStoreReferenceKey(
                    script, json, flat, infos, tidyMaxRowCount, reportingMF);
            resultCacheInfo.setResultKey(resultKey);
            OlapResultStoreDeSerializer res = resultCache.getResult(context, resultKey);
            if (res != null) {
                // Information for the current request is built from the same cache key, so it can
                // be logged and checked against what was stored with the hit.
                OlapResultStoreInformation currentResultInfo = createResultStoreInformation(context, resultCacheInfo);
                // notify execution trace
                OlapResultStoreInformation cachedResultInfo = res.getInfo();
                // Stored information may be absent, in which case the trace and log show "n/a" as
                // the cached request id.
                String cachedRequestId = cachedResultInfo != null ?
                        String.valueOf(cachedResultInfo.requestId) : "n/a";
                context.onDetailAdded("MDX (cache)", "Got result from cache [cached-request-id:" + cachedRequestId + "]");
                // log for easy reading / parsing
                if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isInfoEnabled()) {
                    OlapLoggers.MDX_EVALUATION_RESULT_CACHE.info("[result-cache] MDX " + context.getRequestId().getId()
                            + " result from cache [cached-request-id:" + cachedRequestId + "]");
                }
                // log result store information for debugging purpose
                if (cachedResultInfo != null && OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled()) {
                    String prefix = "[result-cache] MDX " + context.getRequestId().getId() + " ";
                    cachedResultInfo.log(OlapLoggers.MDX_EVALUATION_RESULT_CACHE, prefix, currentResultInfo);
                }
                // cached result information validation
                if (cachedResultInfo != null) {
                    String prefix = "[result-cache] MDX " + context.getRequestId().getId() + " ";
                    // The stored information is checked against the current request's information
                    // before the cached result is serialized.
                    cachedResultInfo.assertConsistency(OlapLoggers.MDX_EVALUATION_RESULT_CACHE, prefix, currentResultInfo);
                }
                // as reply
                try {
                    return UxTidySerializerUtils.asMdxReplyFromCache(queryContext, res);
                } catch (IOException ex) {
                    OlapLoggers.MDX_EVALUATION.error("[reply] MDX " + requestId + " could not serialize the reply", ex);
                    // A serialization failure becomes a REPLY_SERIALIZATION_ERROR reply carrying
                    // the exception message, rather than falling back to execution.
                    return UxReply.error(queryContext,
                            CdError.create(UxErrorCode.REPLY_SERIALIZATION_ERROR, new Serializable[]{ex.getMessage()}));
                }
            }
        }
        // A miss, or a non-cacheable script, falls through here and the caller executes the
        // script.
        return null;
    }

    /**
     * Builds the final reply for a compilation or execution result. A failing result goes through
     * asError. Otherwise it registers a debugger tree when one was collected, builds and logs
     * result store information, and serializes the statement results.
     */
    private static UxReply asReply(@NotNull UxQueryContext context,
                                   @NotNull String requestId,
                                   int scriptOffset,
                                   @Nullable OlapInstrExecListener listener,
                                   @Nullable OlapResultCacheInfo<RestResultStoreReferenceKey> resultCacheInfo,
                                   boolean json, boolean flat, boolean infos,
                                   OlapResScriptDataSet result) {
        // Errors are returned as a successful action whose payload holds the error, so the caller
        // reads failures from the result and not from the reply status.
        if (result.isError()) {
            final UxTidyExecuteMdxError error = asError(context, scriptOffset, result.getError());
            return UxReply.actionSuccess(UxTidyExecuteMdxScriptResult.createFromError(requestId, error));
        }
        // eventually register MDX debug
        if (listener instanceof OlapMdxDebugNodeCollector debugger) {
            final UxServerRequestContext serverRequestContext = context.asServerRequestContext();
            String schemaName = result.getSchemaName();
            final IcCubeServerSessionContext sessionContext = serverRequestContext.getSessionContext();
            // register the tree when the query has terminated
            sessionContext.setMdxDebuggerTree(schemaName,
                    new DebugMdxQueryExecTree(requestId, scriptOffset, debugger.getRoot()));
        }

        // result cache information
        OlapEngineRequestContext olapEngineRequestContext = context.getOlapEngineRequestContext();
        // This is null on the compilation path, where resultCacheInfo is null, and whenever
        // caching was not chosen, because the cache and key were then never set.
        OlapResultStoreInformation resultInfo = createResultStoreInformation(olapEngineRequestContext, resultCacheInfo);
        // log result store information for debugging purpose
        if (resultInfo != null) {
            String prefix = "MDX " + olapEngineRequestContext.getRequestId().getId() + " ";
            resultInfo.log(OlapLoggers.MDX_EVALUATION, prefix, result);
        }

        try {
            return UxTidySerializerUtils.asMdxReply(context, resultCacheInfo,
                    resultInfo,
                    json, flat, infos, result.getStatementResults());
        } catch (IOException ex) {
            OlapLoggers.MDX_EVALUATION.error("[reply] MDX " + requestId + " could not serialize the reply", ex);
            // Serialization failures are logged and answered with REPLY_SERIALIZATION_ERROR plus
            // the exception message.
            return UxReply.error(context,
                    CdError.create(UxErrorCode.REPLY_SERIALIZATION_ERROR, new Serializable[]{ex.getMessage()}));
        }
    }

    /**
     * Returns information describing a result store entry, but only when resultCacheInfo carries
     * both a cache and a result key, and null otherwise. Locale, role, schema identity, refresh
     * time and permission id come from the cache's key. The MDX hash comes from the result key,
     * and the request id comes from the engine context.
     */
    @Nullable
    private static OlapResultStoreInformation createResultStoreInformation(@NotNull OlapEngineRequestContext context,
                                                                           @Nullable OlapResultCacheInfo<RestResultStoreReferenceKey> resultCacheInfo) {
        if (resultCacheInfo != null && resultCacheInfo.getResultCache() != null && resultCacheInfo.getResultKey() != null) {
            OlapResultCache cache = resultCacheInfo.getResultCache();
            OlapResultCacheKey cacheKey = cache.getCacheKey();
            // create result store information
            String locale = cacheKey.getLocale().toString();
            String roleName = cacheKey.getRoleName();
            String schemaName = cacheKey.getSchemaName();
            String schemaId = cacheKey.getSchemaId();
            Date schemaRefreshTime = cacheKey.getSchemaRefreshTime();
            String schemaPermsId = cacheKey.getSchemaPermission().getUuid();
            RestResultStoreReferenceKey resultKey = resultCacheInfo.getResultKey();
            String mdxHash = resultKey.getHash();
            long requestId = context.getRequestId().getId();
            return new OlapResultStoreInformation(locale,
                    roleName,
                    schemaName,
                    schemaId,
                    schemaRefreshTime,
                    schemaPermsId,
                    mdxHash,
                    requestId);
        }
        else {
            return null;
        }
    }

    /**
     * Maps a failing result to the error sent to the client. The code and message are translated
     * through the context's babylon service, and the range is derived from the error location and
     * scriptOffset.
     */
    private static UxTidyExecuteMdxError asError(@NotNull UxQueryContext context,
                                                 int scriptOffset,
                                                 ICdException exception) {
        UxJavaNativeErrors javaNativeErrors = null;
        // Java native compilation details are gathered only for this exception type. Each compiler
        // error keeps its line number, start and end positions and message.
        if (exception instanceof OlapJavaNativeCompilationEvaluationException) {
            OlapJavaNativeCompilationEvaluationException jException = (OlapJavaNativeCompilationEvaluationException) exception;
            List<UxJavaNativeError> errors = new ArrayList<>();
            for (CompilationException.Error compilationError : jException.getCompilationErrors()) {
                errors.add(new UxJavaNativeError(
                        compilationError.getLineNumber(),
                        compilationError.getStartPosition(),
                        compilationError.getEndPosition(),
                        compilationError.getErrorMessage()
                ));
            }
            // If the list is empty, javaNativeErrors stays null, so the source code is attached
            // only when there is at least one error to show against it.
            if (!errors.isEmpty()) {
                javaNativeErrors = new UxJavaNativeErrors(jException.getSourceCode(), errors);
            }
        }
        final CdError error = exception.getError();
        UxMdxRange range = UxUtils.setupMdxRange(scriptOffset, error.getLocation());
        String errorCode = error.getCode().getValue();
        String errorMessage = error.asMessage(context.getOlapBabylonService());
        return new UxTidyExecuteMdxError(errorCode, errorMessage, range, javaNativeErrors);
    }
}
