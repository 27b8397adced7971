/*
 * Immutable span of from and to positions on one line; only the line number can be read back.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

public class UxMdxRangeRegion implements UxSerializable {

  private final int from;
  private final int to;
  private final int lineNumber;

  public UxMdxRangeRegion(int from, int to, int lineNumber) {
    this.from = from;
    this.to = to;
    this.lineNumber = lineNumber;
  }

  public int getLineNumber() {
    return lineNumber;
  }
}
