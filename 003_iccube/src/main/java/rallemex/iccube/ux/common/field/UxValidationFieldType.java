/*
 * Field type for the VALIDATION kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxValidationFieldType extends UxFieldType {

  UxValidationFieldType() {
    super(UxFieldKind.VALIDATION);
  }
}
