/*
 * Field type for the TEXT kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxTextFieldType extends UxFieldType {

  UxTextFieldType() {
    super(UxFieldKind.TEXT);
  }
}
