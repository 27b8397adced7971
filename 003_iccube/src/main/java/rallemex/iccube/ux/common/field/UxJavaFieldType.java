/*
 * Field type for the JAVA kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxJavaFieldType extends UxFieldType {

  UxJavaFieldType() {
    super(UxFieldKind.JAVA);
  }
}
