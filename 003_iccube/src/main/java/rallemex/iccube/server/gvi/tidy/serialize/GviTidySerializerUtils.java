/*
 * Turns evaluated MDX and SQL results into JSON file responses for the GVI request layer, and
 * renders error replies as a JSON string. For MDX, asMdxResponseAndCache serializes one of three
 * tidy result kinds, can store the serialized resource in the result cache through cacheMdxResult,
 * and wraps it in a GviJsonFileResponse. asMdxResponseFromCache rebuilds such a response from a
 * stored entry. The SQL path serializes a tidy table directly and does no caching. All methods are
 * static and keep no state of their own.
 */
package rallemex.iccube.server.gvi.tidy.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.iccube.gvi.GviMaterializedDataTableErrorResponse;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.OlapResDrillthroughStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResSelectStatementDataSetT;
import rallemex.iccube.olap.entity.result.OlapResSelectStatementDataSetTpp;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.entity.result.tidy.serialize.OlapSerializedTidyResourceFactory;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheInfo;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.gvi.request.common.GviJsonFileResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.executemdx.GviExecuteMdxQuery;
import rallemex.iccube.server.gvi.request.executemdx.GviResultStoreReferenceKey;
import rallemex.iccube.server.gvi.request.executemdx.GviResultStoreSerializerEx;
import rallemex.iccube.server.gvi.request.executesql.GviExecuteSqlQuery;
import rallemex.iccube.tidytable.sql.SqlTidyTable;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

/**
 * Static helpers only; the private constructor prevents instances and subclasses.
 */
public abstract class GviTidySerializerUtils
{
    private GviTidySerializerUtils()
    {
    }

    public static GviResponse asMdxResponseAndCache(OlapEngineRequestContext context, GviExecuteMdxQuery query, @Nullable OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo, @Nullable OlapResultStoreInformation resultInfo, OlapResStatementDataSet result) throws IOException
    {
        IOlapSerializedTidyResource jsonT = null;
        // Each supported result kind serializes itself with the same context and store
        // information; any other type, or a null result, leaves jsonT null.
        if (result instanceof OlapResSelectStatementDataSetT resultT)
            jsonT = resultT.serializeAsJson(context, resultInfo);
        else if (result instanceof OlapResSelectStatementDataSetTpp resultTpp)
            jsonT = resultTpp.serializeAsJson(context, resultInfo);
        else if (result instanceof OlapResDrillthroughStatementDataSet resultDT)
            jsonT = resultDT.serializeAsJson(context, resultInfo);

        if (jsonT != null)
        {
            // cache
            if (resultCacheInfo != null && resultCacheInfo.isCacheWriteEnabled())
                cacheMdxResult(context, resultCacheInfo, resultInfo, jsonT);

            return new GviJsonFileResponse(jsonT);
        }
        else
        {
            // Null and unsupported results are logged with their class name and answered with an
            // MDX_TYPE_UNEXPECTED error response instead of an exception.
            OlapLoggers.MDX_EVALUATION.error("[mdx] unexpected tidy MDX statement : " + (result == null ? "<null>" : result.getClass().getName()));
            return GviQuery.asError(new GviError(GviErrorCode.MDX_TYPE_UNEXPECTED));
        }
    }

    /**
     * Stores the already serialized JSON resource under the request's cache key, stamped with the
     * engine's date for the result cache. A request detail and a debug log line are recorded only
     * when addResult reports that the entry was added.
     */
    private static void cacheMdxResult(OlapEngineRequestContext engineRequestContext, OlapResultCacheInfo<GviResultStoreReferenceKey> resultCacheInfo, @Nullable OlapResultStoreInformation info, IOlapSerializedTidyResource json)
    {
        try
        {
            GviResultStoreReferenceKey resultKey = resultCacheInfo.getResultKey();
            LocalDate today = engineRequestContext.getTodayForResultCache();
            GviResultStoreSerializerEx resultSerializer = new GviResultStoreSerializerEx(info, today, json);
            OlapResultCache resultCache = resultCacheInfo.getResultCache();
            if (resultCache.addResult(engineRequestContext, resultKey, resultSerializer))
            {
                engineRequestContext.onDetailAdded("MDX (cache)", "Result stored into cache");

                if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled())
                    OlapLoggers.MDX_EVALUATION_RESULT_CACHE.debug("[result-cache] MDX " + engineRequestContext.getRequestId().getId() + " result stored into cache");
            }
        }
        catch (RuntimeException ex)
        {
            // On a runtime failure the resource is released before rethrowing, because the
            // exception escapes asMdxResponseAndCache and no response will ever wrap the resource.
            json.release();
            throw ex;
        }
    }

    public static GviResponse asMdxResponseFromCache(OlapEngineRequestContext context, GviExecuteMdxQuery query, OlapResultStoreInformation resultInfo, OlapResultStoreDeSerializer result) throws IOException
    {
        // The resource is tagged with the mdx prefix and reads its content through result::read
        // from the cached store; the store information travels with the response.
        IOlapSerializedTidyResource resourceT = OlapSerializedTidyResourceFactory.create(OlapSerializedTidyResourceFactory.Prefix.mdx, context, result::read);
        return new GviJsonFileResponse(resourceT, resultInfo);
    }

    public static GviResponse asSqlResponse(OlapEngineRequestContext context, GviExecuteSqlQuery query, SqlTidyTable tidyTable) throws IOException
    {
        // SQL results skip the cache: the tidy table serializes itself and the resource goes
        // straight into the response.
        IOlapSerializedTidyResource jsonT = tidyTable.serializeAsJson(context);
        return new GviJsonFileResponse(jsonT);
    }

    public static String asErrorResponse(@Nullable String systemAnnouncement, @Nullable String requestScope, GviMaterializedDataTableErrorResponse table)
    {
        // Builds the error body by string concatenation, while Gson encodes the optional strings
        // so that quotes and control characters are escaped. For example, with no announcement and
        // scope "abc" the result is
        // {"version":1,"status":"error","requestScope":"abc","errors":...}, where errors is Gson's
        // encoding of table.getErrors().
        String out = "{\"version\":1,\"status\":\"error\"";

        if (systemAnnouncement != null)
            out += ",\"systemAnnouncement\":" + new Gson().toJson(systemAnnouncement);
        if (requestScope != null)
            out += ",\"requestScope\":" + new Gson().toJson(requestScope);

        String jsonE = new GsonBuilder().create().toJson(table.getErrors());
        out += ",\"errors\":" + jsonE;
        out += "}";

        return out;
    }
}
