/*
 * Immutable record of one error in Java source: a line number, start and end positions and a
 * message, all set once in the constructor, with no getters.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

public class UxJavaNativeError implements UxSerializable {

  private final int lineNumber;
  private final int startPosition;
  private final int endPosition;
  private final String message;

  public UxJavaNativeError(int lineNumber, int startPosition, int endPosition, String message) {
    this.lineNumber = lineNumber;
    this.startPosition = startPosition;
    this.endPosition = endPosition;
    this.message = message;
  }

}
