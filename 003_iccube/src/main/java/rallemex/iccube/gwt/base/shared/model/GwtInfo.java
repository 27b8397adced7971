/*
 * Serializable marker type that bounds every query's reply payload.
 */
package rallemex.iccube.gwt.base.shared.model;

import java.io.Serializable;

public interface GwtInfo extends Serializable {
}
