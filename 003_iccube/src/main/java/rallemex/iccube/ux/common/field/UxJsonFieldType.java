/*
 * Field type for the JSON kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxJsonFieldType extends UxFieldType {

  UxJsonFieldType() {
    super(UxFieldKind.JSON);
  }
}
