/*
 * Base help-text piece; type records the concrete subclass's simple name.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxSerializable;

public abstract class UxHelpTextItem implements UxSerializable {

  private final String type = this.getClass().getSimpleName();
}
