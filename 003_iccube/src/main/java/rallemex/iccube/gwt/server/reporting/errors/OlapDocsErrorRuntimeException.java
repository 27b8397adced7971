/*
 * Unchecked counterpart of OlapDocsErrorException that carries an OlapDocsError. Besides taking a
 * prepared error, it wraps any Throwable as UNEXPECTED_REPOSITORY_ERROR, with either the caller's
 * message or the cause's toString as the parameter.
 */
package rallemex.iccube.gwt.server.reporting.errors;

import rallemex.common.exception.CdRuntimeException;

public class OlapDocsErrorRuntimeException extends CdRuntimeException {
  private static final long serialVersionUID = 9048462485378273932L;

  public OlapDocsErrorRuntimeException(Throwable cause, OlapDocsError error) {
    super(cause, error);
  }

  public OlapDocsErrorRuntimeException(String message, Throwable unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, message));
  }

  public OlapDocsErrorRuntimeException(Throwable unexpected) {
    super(unexpected, new OlapDocsError(OlapDocsErrorCode.UNEXPECTED_REPOSITORY_ERROR, unexpected.toString()));
  }

}
