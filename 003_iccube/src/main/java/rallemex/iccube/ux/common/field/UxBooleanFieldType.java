/*
 * Field type of kind BOOLEAN that adds no conversion of its own.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxBooleanFieldType extends UxFieldType {

  UxBooleanFieldType() {
    super(UxFieldKind.BOOLEAN);
  }
}
