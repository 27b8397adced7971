/*
 * Carries a validation result as the payload of an error reply, as built by
 * UxReply.validationErrors.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.validation.UxValidationResult;

public class UxValidationPayload extends UxReplyPayload {
    private final UxValidationResult validation;

    public UxValidationPayload(UxValidationResult validation) {
        this.validation = validation;
    }
}
