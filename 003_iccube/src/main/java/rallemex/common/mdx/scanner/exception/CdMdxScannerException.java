package rallemex.common.mdx.scanner.exception;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.exception.CdException;
import rallemex.common.mdx.error.CdMdxErrorCode;
import rallemex.common.mdx.scanner.CdMdxTokenLocationRange;

import java.io.Serializable;

/**
 * The text of an MDX statement cannot be split into tokens.
 */
public class CdMdxScannerException extends CdException {
    private static final long serialVersionUID = -8006418829390081393L;

    public CdMdxScannerException(CdMdxTokenLocationRange location, CdMdxErrorCode code, Serializable... params) {
        super(new CdError<CdErrorLocation, CdMdxErrorCode>(location, code, params));
    }

    @Override
    public CdMdxTokenLocationRange getLocation() {
        return (CdMdxTokenLocationRange) super.getLocation();
    }
}
