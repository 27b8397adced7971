/*
 * Raises MDX_AXIS_COUNT with the count as its only parameter, turned into a string; for example, 3
 * becomes "3".
 */
package rallemex.iccube.server.gvi.request.common.errors;

public class GviUnexpectedMdxAxisCountException extends GviException {

	private static final long serialVersionUID = -3962463651148976422L;

	public GviUnexpectedMdxAxisCountException(int count) {
		super(GviErrorCode.MDX_AXIS_COUNT, "" + count);
	}

}
