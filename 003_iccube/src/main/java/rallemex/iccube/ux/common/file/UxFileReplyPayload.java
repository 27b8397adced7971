/*
 * Carries the outcome of a file request: a status and its message, plus an optional absolute path,
 * content and editor extras such as mode, help text, completion and save actions. The two-argument
 * constructor leaves every optional field null. toRestFormat strips fields in place and returns
 * the same object.
 */
package rallemex.iccube.ux.common.file;

import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxFileReplyPayload extends UxReplyPayload {
    private final UxFileStatus status;
    private final String statusMessage;
    @Nullable private final String absPath;
    @Nullable private final String content;
    @Nullable private String mode;
    @Nullable private String additionalHelp;
    @Nullable private UxAction completion;
    @Nullable private Object completionUtils;
    @Nullable private UxAction save;

    public UxFileReplyPayload(UxFileStatus status, String statusMessage) {
        this(status,statusMessage,null,null,null,null,null,null,null);
    }

    public UxFileReplyPayload(UxFileStatus status, String statusMessage, @Nullable String absPath, @Nullable String content, @Nullable String mode, @Nullable String additionalHelp, @Nullable UxAction completion, @Nullable Object completionUtils, @Nullable UxAction save) {
        // Only a truncated file passes its message up to the parent payload; every other status
        // gives the parent null.
        super(status==UxFileStatus.FILE_TRUNCATED ? statusMessage : null);

        this.status = status;
        this.statusMessage = statusMessage;
        this.absPath = absPath;
        this.content = content;
        this.mode = mode;
        this.additionalHelp = additionalHelp;
        this.completion = completion;
        this.completionUtils = completionUtils;
        this.save = save;
    }

    @Override
    public UxRestReplyPayload toRestFormat() {
        // The fields are cleared on this instance itself, so mode, completion and save cannot be
        // final, and their values are lost to any later caller.
        meta = null;
        useCases = null;
        mode = null;
        completion = null;
        save = null;

        return this;
    }
}
