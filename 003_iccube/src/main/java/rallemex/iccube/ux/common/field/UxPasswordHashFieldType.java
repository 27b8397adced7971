/*
 * Field type for the PASSWORD_HASH kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxPasswordHashFieldType extends UxFieldType {

  UxPasswordHashFieldType() {
    super(UxFieldKind.PASSWORD_HASH);
  }
}
