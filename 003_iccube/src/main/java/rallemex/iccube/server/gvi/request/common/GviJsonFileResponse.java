/*
 * Writes a successful reply whose table part is an already-serialized tidy resource. The outer
 * JSON object is written by hand around that resource, so the resource is copied straight to the
 * stream instead of being rebuilt. Optional result-store information adds response headers.
 * release frees the resource once the reply is done.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class GviJsonFileResponse extends GviRegularResponse {

    private final IOlapSerializedTidyResource json;
    private final @Nullable OlapResultStoreInformation currentResultInfo;

    public GviJsonFileResponse(IOlapSerializedTidyResource json) {
        this(json, null);
    }

    public GviJsonFileResponse(IOlapSerializedTidyResource json, @Nullable OlapResultStoreInformation currentResultInfo) {
        this.json = json;
        this.currentResultInfo = currentResultInfo;
    }

    @Override public String getFriendlyType() {
        return "json";
    }

    /**
     * Calls the parent first so the content type is set. The result-store information then adds
     * its own headers when present.
     */
    @Override protected void doWriteResponseHeader(HttpServletResponse response) {
        super.doWriteResponseHeader(response);
        final OlapResultStoreInformation currentResultInfo = this.currentResultInfo;
        if (currentResultInfo != null) {
            currentResultInfo.setResponseHeaders(response);
        }
    }

    /**
     * Keys are written in a fixed order: version and status, then systemAnnouncement and
     * requestScope only when non-null, then info only when present and non-empty, then table.
     * String values go through Gson so they are escaped. With no announcement, scope or info, the
     * output is {"version":1,"status":"ok","table":...}, and here version is a number.
     */
    @Override protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        out.write("{\"version\":1,\"status\":\"ok\"".getBytes(StandardCharsets.UTF_8));
        final String sa = systemAnnouncement;
        if (sa != null) {
            out.write(",\"systemAnnouncement\":".getBytes(StandardCharsets.UTF_8));
            out.write(new Gson().toJson(sa).getBytes(StandardCharsets.UTF_8));
        }
        final String rs = requestScope;
        if (rs != null) {
            out.write(",\"requestScope\":".getBytes(StandardCharsets.UTF_8));
            out.write(new Gson().toJson(rs).getBytes(StandardCharsets.UTF_8));
        }
        final GviResponseInfo info = this.info;
        if (info != null && !info.isEmpty()) {
            out.write(",\"info\":".getBytes(StandardCharsets.UTF_8));
            this.info.serializeAsJson(out);
        }
        out.write(",\"table\":".getBytes(StandardCharsets.UTF_8));
        json.write(out);
        out.write("}".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Any exception while releasing is swallowed. If json.release throws, super.release is not
     * reached.
     */
    @Override public void release() {
        try {
            json.release();
            super.release();
        } catch (Exception ignored) {
            // Ignored
        }
    }

}
