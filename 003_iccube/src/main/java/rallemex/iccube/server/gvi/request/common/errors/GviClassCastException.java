/*
 * Exception carrying the INTERNAL_ERROR code, with the caller's message as its only parameter.
 */
package rallemex.iccube.server.gvi.request.common.errors;

public class GviClassCastException extends GviException {

	private static final long serialVersionUID = -6936014029958484203L;

	public GviClassCastException(String message) {
		super(GviErrorCode.INTERNAL_ERROR, message);
	}

}
