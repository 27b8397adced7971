/*
 * An action result holding a message and an error flag; the one-argument constructor sets the flag
 * to false.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxActionResult;

public class UxActionStatus extends UxActionResult {

  private final String message;
  private final boolean error;

  public UxActionStatus(String message) {
    this(message, false);
  }

  public UxActionStatus(String message, boolean error) {
    this.message = message;
    this.error = error;
  }
}
