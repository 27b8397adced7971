/*
 * Unchecked exception that carries a CdError, using the error's string form as its message and
 * returning the structured error through error().
 */
package rallemex.iccube.ux.builder.service;

import rallemex.common.exception.CdError;

public class UxBuilderSchemaServiceException extends RuntimeException {
  static private final long serialVersionUID = 9114109660948574913L;

  private final CdError error;

  /**
   * The cause is kept for the stack trace, while the message still comes from error alone.
   */
  public UxBuilderSchemaServiceException(Exception cause, CdError error) {
    super(error.toString(), cause);

    this.error = error;
  }

  public UxBuilderSchemaServiceException(CdError error) {
    super(error.toString());

    this.error = error;
  }

  public CdError error() {
    return error;
  }
}
