/*
 * Field type for the SQL kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxSqlFieldType extends UxFieldType {

  UxSqlFieldType() {
    super(UxFieldKind.SQL);
  }
}
