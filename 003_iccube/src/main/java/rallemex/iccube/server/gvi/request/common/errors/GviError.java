/*
 * Error value pairing an error code with serializable parameters, both handed unchanged to the
 * base error type; GviException wraps one of these.
 */
package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.CdErrorLocation;

import java.io.Serializable;

public class GviError extends CdError<CdErrorLocation, CdErrorCode> {

	private static final long serialVersionUID = 1596264907592184153L;

	public GviError(CdErrorCode errorCode,
	    Serializable... params) {
		super(errorCode, params);
	}

}
