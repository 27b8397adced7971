/*
 * Abstract base for role queries built on GwtAbstractQuery; each subclass must state whether it
 * needs the edition repository.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public abstract class GwtRoleAbstractQuery<T extends GwtInfo> extends GwtAbstractQuery<T> {
    protected GwtRoleAbstractQuery() {
    }

    public abstract boolean isEditionRepositoryRequired();
}
