/*
 * Raises the general INTERNAL_ERROR code rather than a dedicated one, with the given message as
 * its only parameter.
 */
package rallemex.iccube.server.gvi.request.common.errors;

public class GviUnexpectedMdxQueryException extends GviException {

	private static final long serialVersionUID = -700949430883668879L;

	public GviUnexpectedMdxQueryException(String message) {
		super(GviErrorCode.INTERNAL_ERROR, message);
	}

}
