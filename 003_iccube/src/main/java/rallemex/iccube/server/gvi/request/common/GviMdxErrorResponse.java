/*
 * Error reply for a failed MDX statement. The MDX text is passed on as the extra information and
 * the range as the location.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.common.exception.CdErrorCode;
import rallemex.common.mdx.error.CdMdxErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GviMdxErrorResponse extends GviErrorResponse {

    public GviMdxErrorResponse(CdErrorCode errorCode, Serializable[] params, String mdx, @Nullable UxMdxRange range) {
        super(new GviError(errorCode, params), mdx, range);
    }

    /**
     * Reports the MDX as being at fault for every error code except
     * PARSE_UNEXPECTED_EMPTY_STATEMENT.
     */
    @Override public boolean isMdxOnError() {
        if (error.getCode() == CdMdxErrorCode.PARSE_UNEXPECTED_EMPTY_STATEMENT) {
            return false;
        }
        return true;
    }

    @Override public String getFriendlyType() {
        return "error/mdx";
    }

}
