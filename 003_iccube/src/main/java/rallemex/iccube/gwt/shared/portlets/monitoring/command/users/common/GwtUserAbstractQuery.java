/*
 * Abstract base for user-management queries, each typed by the GwtInfo result it returns.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public abstract class GwtUserAbstractQuery<T extends GwtInfo> extends GwtAbstractQuery<T>
{
    @SuppressWarnings("UnusedDeclaration")
    protected GwtUserAbstractQuery()
    {
    }

    /**
     * Each concrete query states whether serving it needs the edition repository.
     */
    public abstract boolean isEditionRepositoryRequired();
}
