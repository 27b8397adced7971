/*
 * Base exception that wraps an error code and its parameters in a GviError; getError casts the
 * stored error back to that type.
 */
package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.CdException;

import java.io.Serializable;

public abstract class GviException extends CdException {

	protected GviException(GviErrorCode errorCode,
	    Serializable... params) {
		super(new GviError(errorCode, params));
	}

	@Override
	public GviError getError() {
		return (GviError) super.getError();
	}

}
