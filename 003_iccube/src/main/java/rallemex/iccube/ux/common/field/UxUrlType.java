/*
 * Field type for the URL kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxUrlType extends UxFieldType {

  UxUrlType() {
    super(UxFieldKind.URL);
  }
}
