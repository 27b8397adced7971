/*
 * Wraps a reply payload with a version and a status string and serializes it as the response body.
 * The with methods forward to the payload and return this, so callers chain them before
 * writeResponse. writeResponse first sets the content type from the API kind, then writes the
 * body. For REST the payload is converted into a UxRestPayloadReply that may stream itself;
 * otherwise this object is turned into JSON with Gson. release frees the payload after use.
 */
package rallemex.iccube.ux.common.reply;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.common.app.UxApp;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayloadWarning;
import rallemex.iccube.ux.common.reply.payload.UxReplyStatus;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPayloadReply extends UxReply implements UxSerializable {

    /**
     * Version carried by every reply built through the public constructor.
     */
    public static final String VERSION_ONE = "1";
    private final String version;
    private final String status;
    private final UxReplyPayload payload;

    public UxPayloadReply(UxReplyStatus status, UxReplyPayload payload) {
        // The status is stored as its lower-case string, which is the form that gets serialized.
        this(VERSION_ONE, status.lowerCaseString(), payload);
    }

    private UxPayloadReply(String version, String status, UxReplyPayload payload) {
        this.version = version;
        this.status = status;
        this.payload = payload;
    }

    @Override
    public boolean isMdxOnError() {
        return payload.isMdxOnError();
    }

    @Override
    public @Nullable OlapSchemaLifeCycleStatus extractSchemaLifeCycleStatus() {
        // Returns null when there is no payload.
        return payload != null ? payload.extractSchemaLifeCycleStatus() : null;
    }

    public boolean hasUseCase() {
        return payload.hasUseCase();
    }

    public @Nullable UxUseCase currentUseCase() {
        return payload.currentUseCase();
    }

    public boolean isCurrentUseCaseWithSemanticLayerExtraNavigation() {
        return payload.isCurrentUseCaseWithSemanticLayerExtraNavigation();
    }

    public boolean isCurrentUseCaseWithMeasuresExtraNavigation() {
        return payload.isCurrentUseCaseWithMeasuresExtraNavigation();
    }

    public boolean isForSchemaDefRevisions() {
        return payload.isForSchemaDefRevisions();
    }

    /**
     * Each with method changes the payload in place and returns this; nothing is copied.
     */
    public UxPayloadReply withApps(List<UxApp> apps) {
        payload.attachApps(apps);
        return this;
    }

    public UxPayloadReply withWarning(@Nullable UxReplyPayloadWarning warning) {
        payload.attachWarning(warning);
        return this;
    }

    public UxPayloadReply withUseCases(@Nullable String appTitle, List<UxUseCase> useCases, @Nullable UxExtraNavigationTree extraNavigation) {
        payload.attachUseCases(appTitle, useCases, extraNavigation);
        return this;
    }

    public UxPayloadReply withUseCaseAdditionalInfo(String useCaseAdditionalInfo) {
        payload.attachUseCaseAdditionalInfo(useCaseAdditionalInfo);
        return this;
    }

    public UxPayloadReply withUseCase(UxUseCase useCase) {
        payload.attachUseCase(useCase);
        return this;
    }

    public UxPayloadReply withLicenseExpiryWarning(String info) {
        payload.attachLicenseExpiryWarning(info);
        return this;
    }

    public UxPayloadReply withOOM(String info) {
        payload.attachOOM(info);
        return this;
    }

    public UxPayloadReply withSystemAnnouncement(String info) {
        payload.attachSystemAnnouncement(info);
        return this;
    }

    @Override
    public void writeResponse(UxBabylonService babylon, HttpServletRequest request, HttpServletResponse response, UxApi api)
            throws IOException {
        writeHeaders(response, api);
        writeReply(babylon, response.getOutputStream(), api);
    }

    protected void writeHeaders(HttpServletResponse response, UxApi api) {
        // REST clients get JSON; every other API gets JSON text labelled as text/plain.
        if (api == UxApi.REST) {
            response.setContentType("application/json; charset=UTF-8");
        }
        else {
            response.setContentType("text/plain; charset=UTF-8");
        }
    }

    protected void writeReply(UxBabylonService babylon, OutputStream out, UxApi api)
            throws IOException {
        // The shared Gson settings are taken from UxJsonUtils, and this call extends them for this
        // reply only.
        GsonBuilder builder = UxJsonUtils.gson();

        Object reply;
        if (api == UxApi.REST) {
            // The REST form carries the version, the status and the system announcement beside the
            // payload's own REST conversion.
            reply = new UxRestPayloadReply(version,
                    status,
                    payload.getSystemAnnouncement(),
                    payload.toRestFormat());

            // Skips only a field named cookies that is declared on UxReply itself; a cookies field
            // on any other class is still written.
            builder = builder.addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    String name = f.getName();
                    if (name.equals("cookies")) {
                        Class<?> clazz = f.getDeclaringClass();
                        return UxReply.class.equals(clazz);
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            });
        }
        else {
            // Non-REST replies serialize this object, so its version, status and payload fields
            // form the JSON.
            reply = this;
        }
        // Only a REST reply whose payload is a UxTidyExecuteMdxScriptWritableResult streams
        // itself. All other replies go through Gson, and this branch does not use the builder
        // settings above.
        if (reply instanceof UxRestPayloadReply replyP && replyP.isWritable()) {
            replyP.write(out);
            out.flush();
        }
        else {
            // Lets the payload opt into writing NaN and infinities, which Gson rejects by default.
            if (payload.serializeSpecialFloatingPointValues()) {
                builder = builder.serializeSpecialFloatingPointValues();
            }

            Gson gson = builder.create();

            // The whole reply is built as one string before any byte is written, so a
            // serialization failure leaves the output stream untouched.
            String replyS = gson.toJson(reply);
            byte[] replyB = replyS.getBytes("UTF-8");
            out.write(replyB);
            out.flush();
        }
    }

    @Override
    public void release() {
        try {
            // Any exception from the payload is discarded, so release never throws because of it.
            payload.release();
        }
        catch (Exception e) {}
    }
}
