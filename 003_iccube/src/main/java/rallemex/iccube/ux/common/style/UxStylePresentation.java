/*
 * Presentation kinds for a style; NONE is UxStyle's default.
 */
package rallemex.iccube.ux.common.style;

import rallemex.iccube.ux.UxSerializable;

public enum UxStylePresentation implements UxSerializable {
    NONE, PRE, AVATAR, SIZE;
}
