/*
 * Base type for the replies the UX layer sends back, plus static factories that build the common
 * ones. Subclasses implement writeResponse to write the status, headers and body. isMdxOnError,
 * extractSchemaLifeCycleStatus and release are defaults that subclasses may override. The
 * factories wrap action results, messages, validation results and errors into a UxPayloadReply
 * with status OK or ERROR. Texts are translated through a babylon service taken from the request
 * context.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionResultReplyPayload;
import rallemex.iccube.ux.common.action.UxActionStatus;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxReplyStatus;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.common.validation.UxValidationSynopsis;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class UxReply {

    public static final String CHARSET_ENCODING = "UTF-8";

    protected UxReply() {
    }

    /**
     * Defaults for replies without an MDX result: no MDX error and no schema life-cycle status.
     */
    public boolean isMdxOnError() {
        return false;
    }

    public @Nullable OlapSchemaLifeCycleStatus extractSchemaLifeCycleStatus() {
        return null;
    }

    public abstract void writeResponse(UxBabylonService babylon, HttpServletRequest request,
                                       HttpServletResponse response, UxApi api)
            throws IOException;

    /**
     * A status-only action reply, with no extra map and no continuation.
     */
    public static UxReply actionStatus(UxActionStatus status) {
        return success(new UxActionResultReplyPayload(status, null, null));
    }


    public static UxReply actionSuccess() {
        // The cast picks the UxActionResult overload, since a bare null would match several
        // overloads.
        return actionSuccess((UxActionResult) null);
    }

    public static UxReply actionSuccess(@Nullable Map<String, UxSerializable> extra) {
        return actionSuccess(null, extra, null, null);
    }

    public static UxReply actionSuccess(@Nullable UxActionContinuation continuation) {
        return actionSuccess(null, null, null, continuation);
    }

    public static UxReply actionSuccess(@Nullable Map<String, UxSerializable> extra, @Nullable UxActionResult result) {
        return actionSuccess(result, extra, null, null);
    }

    public static UxReply actionSuccess(@Nullable UxActionResult result) {
        return actionSuccess(result, null, null, null);
    }

    public static UxReply actionSuccess(@Nullable UxActionResult result, @Nullable UxResultDockName dockName) {
        return actionSuccess(result, null, dockName, null);
    }

    public static UxReply actionSuccess(@Nullable UxActionResult result, @Nullable UxActionContinuation continuation) {
        return actionSuccess(result, null, null, continuation);
    }

    /**
     * All other actionSuccess overloads end here, passing null for whatever they omit.
     */
    public static UxReply actionSuccess(
            @Nullable UxActionResult result, @Nullable Map<String, UxSerializable> extra,
            @Nullable UxResultDockName dockName, @Nullable UxActionContinuation continuation) {
        // The dock name is attached only to the result; when the result is null, the dock name is
        // dropped.
        if (result != null) {
            result.setDockName(dockName);
        }

        return success(new UxActionResultReplyPayload(result, extra, continuation));
    }

    public static UxReply success(UxReplyPayload payload) {
        return new UxPayloadReply(UxReplyStatus.OK, payload);
    }


    public static UxReply message(UxQueryContext context, String message) {
        UxBabylonService babylon = context.getUxBabylonService();

        // The message is translated with the query's babylon service before it goes into the
        // payload.
        return success(new UxMessageReplyPayload(babylon.translate(message)));
    }

    public static UxReply validationErrors(UxValidationResult errors) {
        return new UxPayloadReply(UxReplyStatus.ERROR, new UxValidationPayload(errors));
    }

    public static UxReply validationErrors(UxValidationResult errors, UxValidationSynopsis synopsis,
                                           UxResultDockName dockName) {
        // The synopsis and the dock name are added to the validation result before it is wrapped.
        return new UxPayloadReply(UxReplyStatus.ERROR,
                new UxValidationPayload(errors.withSynopsis(synopsis).withDockName(dockName)));

    }

    public static UxReply error(UxQueryContext context, CdError<?, ?> error) {
        return error(context.asServerRequestContext(), error);
    }

    public static UxReply error(UxServerRequestContext context, CdError<?, ?> error) {
        // The method reference adapts the context to UxOlapBabylonService, so the babylon service
        // is fetched only when error calls service().
        return error(context::getBabylonService, error);
    }

    public static UxReply error(UxOlapBabylonService provider, CdError<?, ?> error) {
        return error(provider, error, null);
    }

    public static UxReply error(
            UxOlapBabylonService provider, CdError<?, ?> error, @Nullable String detailedInformation) {
        OlapBabylonService babylon = provider.service();

        CdErrorCode code = error.getCode();
        // The message is rendered in the provider's language, while the code's value travels
        // separately.
        String message = error.asMessage(babylon);
        return new UxPayloadReply(UxReplyStatus.ERROR,
                new UxErrorReplyPayload(code.getValue(), message, detailedInformation));
    }

    public static UxReply error(String message) {
        // No code is sent, and the message is used as given, without translation.
        return new UxPayloadReply(UxReplyStatus.ERROR, new UxErrorReplyPayload(null, message, null));
    }

    /**
     * Releases nothing by default.
     */
    public void release() {
    }
}
