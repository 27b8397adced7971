/*
 * Turns evaluated MDX statement results into a JSON reply and can also store that JSON in the
 * result cache. asMdxReply wraps a resource whose writer callback builds one JSON object through a
 * lenient Gson JsonWriter. Inside that callback, serializeResults chooses between a summary of
 * infos and a full results array, serializeResult writes an error or a data set for each
 * statement, and serializeDataSet dispatches on the data-set subtype. asMdxReplyFromCache builds a
 * reply whose content is read back from a stored result instead.
 */
package rallemex.iccube.ux.tidy.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonWriter;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;
import rallemex.common.javacompiler.CompilationException;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.OlapResDrillthroughStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResSelectStatementDataSetT;
import rallemex.iccube.olap.entity.result.OlapResSelectStatementDataSetTpp;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptInfo;
import rallemex.iccube.olap.entity.result.tidy.OlapResMdxTidyTable;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.entity.result.tidy.serialize.OlapSerializedTidyResourceFactory;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheInfo;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.exception.OlapJavaNativeCompilationEvaluationException;
import rallemex.iccube.olap.eval.rest.RestResultStoreReferenceKey;
import rallemex.iccube.olap.eval.rest.RestResultStoreSerializer;
import rallemex.iccube.olap.eval.select.tidypostprocessor.OlapPostProcessedMdxResult;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughCollection;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.tidytable.info.MdxInfoTidyTable;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxJavaNativeError;
import rallemex.iccube.ux.common.validation.UxJavaNativeErrors;
import rallemex.iccube.ux.common.validation.UxMdxRange;
import rallemex.iccube.ux.mdx.queries.tidyExecute.result.UxTidyExecuteMdxError;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

/**
 * Holds only static methods; being abstract and having a private constructor keeps it from being
 * instantiated.
 */
public abstract class UxTidySerializerUtils {
    private UxTidySerializerUtils() {
        super();
    }

    /**
     * Returns a success reply wrapping the serialized resource. When resultCacheInfo is non-null
     * and allows writes, the resource is first written in full into a byte array. Those bytes, the
     * store info and the engine's cache date are then handed to the cache under the result key.
     * With null resultCacheInfo nothing is cached and info is unused.
     */
    public static UxReply asMdxReply(final @NotNull UxQueryContext context, final @Nullable OlapResultCacheInfo<RestResultStoreReferenceKey> resultCacheInfo,
                                     final @Nullable OlapResultStoreInformation info,
                                     final boolean json, final boolean flat, final boolean infos, final @NotNull List<OlapResStatementDataSet> results) throws IOException {
        final IOlapSerializedTidyResource resource = serializeAsJson(context, json, flat, infos, results);
        if (resultCacheInfo != null && resultCacheInfo.isCacheWriteEnabled()) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // This runs the JSON callback once into memory; the same resource object is then the
            // one placed in the reply.
            resource.write(bytes);
            final RestResultStoreReferenceKey resultKey = resultCacheInfo.getResultKey();
            final LocalDate today = context.getOlapEngineRequestContext().getTodayForResultCache();
            final RestResultStoreSerializer resultSerializer = new RestResultStoreSerializer(info, today, bytes.toByteArray());
            final OlapResultCache resultCache = resultCacheInfo.getResultCache();
            final OlapEngineRequestContext engineRequestContext = context.getOlapEngineRequestContext();
            // addResult reports whether the result was stored. Only then is a request detail added
            // and a debug line logged; a false return leaves the reply unchanged.
            if (resultCache.addResult(engineRequestContext, resultKey, resultSerializer)) {
                engineRequestContext.onDetailAdded("MDX (cache)", "Result stored into cache");
                // The guard avoids building the log string when debug output is off.
                if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled()) {
                    OlapLoggers.MDX_EVALUATION_RESULT_CACHE.debug("[result-cache] MDX " + engineRequestContext.getRequestId().getId() + " result stored into cache");
                }
            }
        }

        return UxReply.actionSuccess(new UxTidyExecuteMdxScriptWritableResult(resource));
    }

    /**
     * Builds a reply without re-serializing any results. The deserializer's read method is passed
     * as the resource's writer callback, so the content comes from the stored entry, under the
     * same mdx prefix as fresh results.
     */
    public static UxReply asMdxReplyFromCache(final @NotNull UxQueryContext context, final @NotNull OlapResultStoreDeSerializer result) throws IOException {
        final OlapEngineRequestContext engineRequestContext = context.getOlapEngineRequestContext();
        final IOlapSerializedTidyResource resource = OlapSerializedTidyResourceFactory.create(OlapSerializedTidyResourceFactory.Prefix.mdx, engineRequestContext, result::read);
        return UxReply.actionSuccess(new UxTidyExecuteMdxScriptWritableResult(resource));
    }

    /**
     * Creates a resource whose callback writes one top-level JSON object onto the stream it is
     * given. Each call of the callback makes its own writer and Gson, so no writer state is shared
     * between writes.
     */
    private static IOlapSerializedTidyResource serializeAsJson(final @NotNull UxQueryContext context, final boolean json, final boolean flat, final boolean infos,
                                                               final @NotNull List<OlapResStatementDataSet> results) throws IOException {
        final OlapEngineRequestContext eContext = context.getOlapEngineRequestContext();

        return OlapSerializedTidyResourceFactory.create(OlapSerializedTidyResourceFactory.Prefix.mdx, eContext, out -> {
            final JsonWriter w = new JsonWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
            final GsonBuilder gsonB = new GsonBuilder();
            // Lenient strictness on the writer and special floating-point support on Gson let NaN
            // and infinite doubles be written instead of throwing IllegalArgumentException.
            w.setStrictness(Strictness.LENIENT);
            gsonB.serializeSpecialFloatingPointValues();
            final Gson gson = gsonB.create();
            w.beginObject();
            serializeResults(w, gson, context, json, flat, infos, results);
            w.endObject();
            // Closing flushes the BufferedWriter, without which buffered bytes would never reach
            // out, and it also closes the whole writer chain, including out itself.
            w.close();
        });
    }

    /**
     * Writes the body of the top-level object under one of two keys. It writes an infos array,
     * with one error/type/details summary per statement, only when there are at least two results
     * and infos is true. Otherwise it writes a results array of full per-statement objects; this
     * includes a single result with infos true and an empty list. For example, three results with
     * infos true give three infos entries, while one result gives one results entry.
     */
    private static void serializeResults(final @NotNull JsonWriter w, final @NotNull Gson g, final @NotNull UxQueryContext context,
                                         final boolean json, final boolean flat, final boolean infos,
                                         final @NotNull List<OlapResStatementDataSet> results) throws IOException {
        if (results.size() > 1 && infos) {
            w.name("infos");
            w.beginArray();
            for (final OlapResStatementDataSet result : results) {
                w.beginObject();
                // The error flag comes from the result itself, while type and details come from
                // its script info built with the Babylon service.
                final OlapResScriptInfo info = result.asScriptResultInfo(context.getOlapBabylonService());
                w.name("error");
                w.value(result.isError());
                w.name("type");
                w.value(info.getType());
                w.name("details");
                w.value(info.getDetails());
                w.endObject();
            }
            w.endArray();
        } else {
            w.name("results");
            w.beginArray();
            for (final OlapResStatementDataSet result : results) {
                w.beginObject();
                serializeResult(w, g, context, json, flat, result);
                w.endObject();
            }
            w.endArray();
        }
    }

    /**
     * Fills one statement object with exactly one key: error for a failed statement, dataSet
     * otherwise.
     */
    private static void serializeResult(final @NotNull JsonWriter w, final @NotNull Gson g, final @NotNull UxQueryContext context,
                                        final boolean json, final boolean flat, final OlapResStatementDataSet result) throws IOException {
        final long start = System.nanoTime();
        try {
            if (result.isError()) {
                w.name("error");
                serializeError(w, g, context, result.getException());
            } else {
                w.name("dataSet");
                serializeDataSet(w, g, context, json, flat, result);
            }
        } finally {
            // This sits in finally so the timing is logged even when serialization throws, though
            // only with debug logging on.
            if (OlapLoggers.UX_REQUEST.isDebugEnabled()) {
                OlapLoggers.UX_REQUEST.debug("[UX] MDX data-set serialization : " + CdTimeUtils.formatNanosEx(start));
            }
        }
    }

    /**
     * Unwraps the engine request context from the UX query context and delegates to the public
     * overload.
     */
    private static void serializeDataSet(final @NotNull JsonWriter w, final @NotNull Gson g, final @NotNull UxQueryContext context,
                                         final boolean json, final boolean flat,
                                         final @NotNull OlapResStatementDataSet result) throws IOException {
        serializeDataSet(w, g, context.getOlapEngineRequestContext(), json, flat, result);
    }

    /**
     * Writes one statement as a value at the writer's current position, choosing by concrete type.
     * A select T data set writes its tidy table with its execution time, and a Tpp data set writes
     * its post-processed table. A drillthrough data set writes its collection with row-limit
     * settings. Any other type is written as a small info table of type, details and error flag.
     */
    public static void serializeDataSet(final @NotNull JsonWriter w, final @NotNull Gson g, final @NotNull OlapEngineRequestContext context,
                                        final boolean json, final boolean flat,
                                        final @NotNull OlapResStatementDataSet result) throws IOException {
        if (result instanceof final OlapResSelectStatementDataSetT sDataSet) {
            final OlapResMdxTidyTable table = sDataSet.getTable();
            table.serializeTable(w, g, context, json, flat, null, null, sDataSet.getExecutionTimeMS());
        } else if (result instanceof final OlapResSelectStatementDataSetTpp tppDataSet) {
            final OlapPostProcessedMdxResult table = tppDataSet.getTable();
            table.serializeTable(w, g, context, json, flat, null);
        } else if (result instanceof final OlapResDrillthroughStatementDataSet dDataSet) {
            final OlapDrillthroughCollection collection = dDataSet.getCollection();
            final Integer tidyMaxRowCount = dDataSet.getTidyMaxRowCount();
            final Boolean tidyMaxRowCountReached = dDataSet.getTidyMaxRowCountReached();
            // Missing limits fall back to no cap: a null max row count becomes Integer.MAX_VALUE
            // and a null reached flag becomes false.
            collection.serializeTable(w, g, context, json,
                    tidyMaxRowCount != null ? tidyMaxRowCount : Integer.MAX_VALUE,
                    tidyMaxRowCountReached != null ? tidyMaxRowCountReached : false,
                    null);
        } else {
            final OlapResScriptInfo info = result.asScriptResultInfo(context.getBabylonService());
            final boolean error = result.isError();
            final String type = info.getType();
            final String details = info.getDetails();
            final MdxInfoTidyTable table = new MdxInfoTidyTable(type, details, error);
            final String tableJson = g.toJson(table);
            // jsonValue inserts the Gson output verbatim, so the table appears as a nested JSON
            // object rather than a quoted string.
            w.jsonValue(tableJson);
        }
    }

    /**
     * Writes a failed statement as one JSON object built from its CdError: the location turned
     * into an MDX range, the error code value and a message rendered with the Babylon service. For
     * Java native compilation failures, it also attaches the source code with each compilation
     * error's line, start, end and message.
     */
    private static void serializeError(final @NotNull JsonWriter w, final @NotNull Gson g, final @NotNull UxQueryContext context, final ICdException exception)
            throws IOException {
        UxJavaNativeErrors javaNativeErrors = null;
        if (exception instanceof final OlapJavaNativeCompilationEvaluationException javaException) {
            final List<UxJavaNativeError> errors = new ArrayList<>();
            for (final CompilationException.Error compilationError : javaException.getCompilationErrors()) {
                errors.add(new UxJavaNativeError(compilationError.getLineNumber(), compilationError.getStartPosition(), compilationError.getEndPosition(),
                        compilationError.getErrorMessage()));
            }
            // These errors are attached only when at least one compilation error exists; otherwise
            // the field stays null, as it does for any other exception type.
            if (!errors.isEmpty()) {
                javaNativeErrors = new UxJavaNativeErrors(javaException.getSourceCode(), errors);
            }
        }
        final CdError error = exception.getError();
        final UxMdxRange range = UxUtils.setupMdxRange(0, error.getLocation());
        final String errorCode = error.getCode().getValue();
        final String errorMessage = error.asMessage(context.getOlapBabylonService());
        final UxTidyExecuteMdxError uxError = new UxTidyExecuteMdxError(errorCode, errorMessage, range, javaNativeErrors);
        final String uxErrorJson = g.toJson(uxError);
        // Embedded as raw JSON, like the info table in serializeDataSet.
        w.jsonValue(uxErrorJson);
    }
}
