/*
 * Field type of kind CELL_PROPERTIES that adds no conversion of its own.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxCellPropertiesFieldType extends UxFieldType {

  UxCellPropertiesFieldType() {
    super(UxFieldKind.CELL_PROPERTIES);
  }
}
