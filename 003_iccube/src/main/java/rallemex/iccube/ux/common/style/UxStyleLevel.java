/*
 * States a style level can take; UxStyle falls back to INFO.
 */
package rallemex.iccube.ux.common.style;

import rallemex.iccube.ux.UxSerializable;

public enum UxStyleLevel implements UxSerializable {
    INFO, ERROR, CANCELLED, ONGOING, MYSELF;
}
