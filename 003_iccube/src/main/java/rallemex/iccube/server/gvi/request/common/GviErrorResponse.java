/*
 * Base for error replies. It holds a GviError, optional extra text and an optional MDX range. When
 * written, it turns these into a message localized through the babylon service and a tidy-format
 * error document built by GviTidySerializerUtils. That document is encoded with the response
 * charset. Subclasses supply their friendly type and may override flags such as isMdxOnError.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gvi.GviMaterializedDataTableErrorResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.tidy.serialize.GviTidySerializerUtils;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public abstract class GviErrorResponse extends GviRegularResponse {

    protected final GviError error;

    private final @Nullable String additionalInformation;
    private final @Nullable UxMdxRange range;

    public GviErrorResponse(GviError error, @Nullable String additionalInformation) {
        this(error, additionalInformation, null);
    }

    public GviErrorResponse(GviError error, @Nullable String additionalInformation, @Nullable UxMdxRange range) {
        this.error = error;
        this.additionalInformation = additionalInformation;
        this.range = range;
    }

    @Override protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        writeResponseBody(out, babylon);
    }

    private void writeResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        // isStream is set from the X-STREAM request header before the body is written. This class
        // has no streaming form, so such a request fails here with a runtime error.
        if (isStream) {
            throw new RuntimeException("internal error: unsupported X-STREAM response");
        }
        final String message = error.asMessage(babylon);
        @Nullable Serializable schema = null;
        // For a missing-schema error, the first error parameter is read as the schema name and
        // passed on in its string form. For any other code, the schema field stays null.
        if (GviErrorCode.MISSING_SCHEMA.equals(error.getCode())) {
            schema = error.getFirstParam();
        }
        final String location = setupLocation();
        final String payload = GviTidySerializerUtils.asErrorResponse(systemAnnouncement, requestScope, new GviMaterializedDataTableErrorResponse(schema != null ? schema.toString() : null, error.getCode(), message, additionalInformation, location));
        final byte[] content = payload.getBytes(getCharsetEncoding());
        out.write(content);
    }

    /**
     * Serializes the MDX range to JSON with Gson and uses it as the location. Without a range, the
     * location passed on is null.
     */
    private @Nullable String setupLocation() {
        if (range == null) {
            return null;
        }
        return new Gson().toJson(range);
    }

}
