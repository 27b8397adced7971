/*
 * Field type for the JAVASCRIPT kind, adding no conversion overrides.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;

class UxJavascriptFieldType extends UxFieldType {

  UxJavascriptFieldType() {
    super(UxFieldKind.JAVASCRIPT);
  }
}
