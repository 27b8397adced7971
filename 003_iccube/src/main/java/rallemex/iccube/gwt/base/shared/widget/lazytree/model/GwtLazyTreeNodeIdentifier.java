package rallemex.iccube.gwt.base.shared.widget.lazytree.model;

import java.io.Serializable;

/**
 * Represents a node identifier.
 * <p/>
 * This might be extended to provide whatever approach besides String key. This can be either a single or a composite identifier.
 * <p/>
 * <b>NB :</b> Dev is in charge of adding a suitable {@link #equals(Object)} and {@link #hashCode()} according to identifier composition.
 *
 */
public abstract class GwtLazyTreeNodeIdentifier implements Serializable {

}
