/*
 * Print result that carries a failure instead of an attachment: it keeps an HTTP-like status and a
 * message and turns them into a generic error response. isInError always answers true, and both
 * attachment getters throw, so callers have to check isInError before reading content.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IcCubeErrorPrintJobResult extends IcCubePrintJobResult {
    private final int httpErrorCode;
    private String error;

    public IcCubeErrorPrintJobResult(@NotNull IcCubePrintJob job, @NotNull String error) {
        // No status given: -1 is stored, which getResponse maps to the plain print error code.
        this(job, -1, error);
    }

    public IcCubeErrorPrintJobResult(@NotNull IcCubePrintJob job, int httpErrorCode, @NotNull String error) {
        super(job);
        this.httpErrorCode = httpErrorCode;
        this.error = error;
    }

    @Override
    @Nullable
    public Serializable getAttachmentContent() {
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    public byte[] getAttachmentContentEx() {
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    public GviResponse getResponse() {
        // 429: too many requests
        GviErrorCode code = httpErrorCode == 429 ? GviErrorCode.PRINT_ERROR_429 : GviErrorCode.PRINT_ERROR;
        return new GviGenericErrorResponse(new GviError(code, this.error));
    }

    @Override
    public int getHttpErrorCode() {
        return this.httpErrorCode;
    }

    @Override
    @Nullable
    public String getError() {
        return this.error;
    }

    @Override
    public boolean isInError() {
        return true;
    }
}
