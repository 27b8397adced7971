/*
 * Two editor modes, VIEW and EDIT, sent to the UI.
 */
package rallemex.iccube.ux.common.model;

import rallemex.iccube.ux.UxSerializable;

public enum UxModelEditorMode implements UxSerializable {
  VIEW,
  EDIT
}
