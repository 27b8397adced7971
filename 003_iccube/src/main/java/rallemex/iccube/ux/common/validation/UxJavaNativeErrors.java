/*
 * Pairs a source code string with the errors found in it; the list is stored as given, not copied.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxJavaNativeErrors implements UxSerializable {

  private final String sourceCode;
  private final List<UxJavaNativeError> errors;

  public UxJavaNativeErrors(String sourceCode, List<UxJavaNativeError> errors) {
    this.sourceCode = sourceCode;
    this.errors = errors;
  }
}
