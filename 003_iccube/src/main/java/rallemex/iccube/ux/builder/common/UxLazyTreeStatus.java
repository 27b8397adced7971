/*
 * The two serializable statuses a lazy tree result can report.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxSerializable;

public enum UxLazyTreeStatus implements UxSerializable {
  OUT_OF_SYNC, UNCHANGED
}
