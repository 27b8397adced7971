/*
 * Holds a REST reply's version, status, optional announcement and payload. It can write itself as
 * JSON without Gson when the payload is a UxTidyExecuteMdxScriptWritableResult. isWritable must be
 * true before write is called, otherwise the cast fails.
 */
package rallemex.iccube.ux.common.reply;

import com.google.gson.stream.JsonWriter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.tidy.serialize.UxTidyExecuteMdxScriptWritableResult;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class UxRestPayloadReply implements UxSerializable {
    private final String version;
    private final String status;

    private final @Nullable String systemAnnouncement;
    private final UxRestReplyPayload payload;

    public UxRestPayloadReply(String version, String status, @Nullable String announcement, UxRestReplyPayload payload) {
        this.version = version;
        this.status = status;

        this.systemAnnouncement = announcement;
        this.payload = payload;
    }

    public boolean isWritable() {
        return payload instanceof UxTidyExecuteMdxScriptWritableResult;
    }

    public void write(OutputStream out)
            throws IOException {
        JsonWriter w = new JsonWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
        w.beginObject();

        // The version and the status are written as the constants 1 and "ok", not taken from the
        // fields.
        w.name("version");
        w.value(1L);

        w.name("status");
        w.value("ok");

        // The announcement key is left out when the announcement is null or blank.
        if (CdStringUtils.isNotNullAndNotBlank(systemAnnouncement)) {
            w.name("systemAnnouncement");
            w.value(systemAnnouncement);
        }

        w.name("payload");

        // The payload writes itself into a memory buffer, and jsonValue inserts that text raw, so
        // the text must already be valid JSON.
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        ((UxTidyExecuteMdxScriptWritableResult)payload).write(tmp);
        w.jsonValue(tmp.toString(StandardCharsets.UTF_8));

        w.endObject();
        // Closing flushes the buffered writers and closes the stream chain down to out.
        w.close();

        out.flush();
    }
}
