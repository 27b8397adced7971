/*
 * Role query with an empty result that sets up application permissions. It is monitored, has a
 * fixed display name and does not need the edition repository.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common;

import rallemex.iccube.gwt.base.shared.model.GwtEmptyInfo;

public class GwtRoleSetUpApplicationPermissionsQuery extends GwtRoleAbstractQuery<GwtEmptyInfo> {
    private static final long serialVersionUID = 1783107819268621227L;

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "Applications Permissions Setup";
    }

    @Override
    public boolean isEditionRepositoryRequired() {
        return false;
    }
}
