/*
 * Sends a small JSON reply with Gson whose table entry is a Payload holding only a class
 * identifier, together with the announcement and request scope.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class GviPayloadResponse extends GviRegularResponse {

    private final Payload payload;

    public GviPayloadResponse(Payload payload) {
        this.payload = payload;
    }

    @Override public String getFriendlyType() {
        return "payload";
    }

    @Override protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        final Gson gson = new Gson();
        final String json = gson.toJson(new Response(systemAnnouncement, requestScope, payload));
        final byte[] jsonB = json.getBytes(StandardCharsets.UTF_8);
        out.write(jsonB);
        out.flush();
    }

    /**
     * Field names become JSON keys, and the payload sits under "table". With a null announcement
     * and scope, which default Gson omits, the output is
     * {"version":"1","status":"ok","table":{"classID":"X"}}.
     */
    private static class Response {

        final String version = "1";
        final String status = "ok";
        final @Nullable String systemAnnouncement;
        final @Nullable String requestScope;
        final Payload table;

        Response(@Nullable String systemAnnouncement, @Nullable String requestScope, Payload payload) {
            this.systemAnnouncement = systemAnnouncement;
            this.requestScope = requestScope;
            this.table = payload;
        }

    }

    /**
     * Gson writes its single field under the key "classID".
     */
    public static class Payload {

        final String classID;

        public Payload(String classID) {
            this.classID = classID;
        }

    }

}
