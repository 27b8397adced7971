/*
 * Field type of kind COLUMN_DEFS that adds no conversion of its own.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxColumnDefsFieldType extends UxFieldType {

  UxColumnDefsFieldType() {
    super(UxFieldKind.COLUMN_DEFS);
  }
}
