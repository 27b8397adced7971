/*
 * Field type for the MDX kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxMdxFieldType extends UxFieldType {

  UxMdxFieldType() {
    super(UxFieldKind.MDX);
  }
}
