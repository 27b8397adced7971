/*
 * Unchecked exception thrown when an HTTP session holds no principal, so no session context can be
 * built.
 */
package rallemex.iccube.server.context;

import rallemex.common.exception.CdRuntimeException;

public class IcCubeServerSessionException
extends CdRuntimeException {

  private static final long serialVersionUID = 3667572556494573746L;

  public IcCubeServerSessionException(final String message) {
    super(message);
  }

}
