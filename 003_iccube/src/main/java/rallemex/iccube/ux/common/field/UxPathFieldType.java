/*
 * Field type for the PATH kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxPathFieldType extends UxFieldType {

  UxPathFieldType() {
    super(UxFieldKind.PATH);
  }
}
