/*
 * Monitored user query that sets up the authentication service and returns an empty result, under
 * a fixed readable type name.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common;

import rallemex.iccube.gwt.base.shared.model.GwtEmptyInfo;

public class GwtUserSetUpAuthenticationServiceQuery extends GwtUserAbstractQuery<GwtEmptyInfo>
{
    private static final long serialVersionUID = -5370890602686681976L;

    @Override
    public boolean isMonitored()
    {
        return true;
    }

    @Override
    public String getUserFriendlyTypeName()
    {
        return "Authentication Service Setup";
    }

    @Override
    public boolean isEditionRepositoryRequired()
    {
        // Setup works without the edition repository, so it never asks for one.
        return false;
    }
}
