/*
 * Error value that pairs an OlapDocsErrorCode with its message parameters; the docs exception
 * classes build it to describe a failure.
 */
package rallemex.iccube.gwt.server.reporting.errors;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;

import java.io.Serializable;

public class OlapDocsError extends CdError<CdErrorLocation, OlapDocsErrorCode> {
  private static final long serialVersionUID = 6028234158690521200L;

  public OlapDocsError(OlapDocsErrorCode errorCode, Serializable... params) {
    super(errorCode, params);
  }
}
