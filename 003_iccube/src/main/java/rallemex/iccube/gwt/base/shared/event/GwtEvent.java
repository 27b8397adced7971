/*
 * Root marker for events; extending Serializable lets implementations be serialized.
 */
package rallemex.iccube.gwt.base.shared.event;

import java.io.Serializable;

public interface GwtEvent extends Serializable {
}
