/*
 * Exposes an integer revision number that callers can read and overwrite.
 */
package rallemex.iccube.ux.builder.model;

public interface UxBuilderHasRevNumber {
  int getRevNumber();

  void setRevNumber(int revNumber);
}
