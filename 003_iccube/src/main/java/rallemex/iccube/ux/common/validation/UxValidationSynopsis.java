/*
 * Immutable caption and message pair, attached to a result through
 * UxValidationResult.withSynopsis.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

public class UxValidationSynopsis implements UxSerializable {

  private final String caption;
  private final String message;

  public UxValidationSynopsis(String caption, String message) {
    this.caption = caption;
    this.message = message;
  }

}
