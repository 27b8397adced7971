/*
 * Describes the monitoring command that reloads all plugins and expects a GwtMonitoringQueryStatus
 * back. It answers the query framework with fixed values: a display name, a button style, title
 * and tooltip tags, and true for both monitoring and confirmation.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.plugins;

import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQueryStatus;

public class GwtLoadAllPluginsQuery extends GwtMonitoringQuery<GwtMonitoringQueryStatus> {
    private static final long serialVersionUID = 4067408431739393655L;

    @Override
    public String getUserFriendlyTypeName() {
        return "Load Plugins";
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public String getButtonStyle() {
        return "reload-all-plugins";
    }

    @Override
    public String getTitleTag() {
        // Title and tooltip are given as tag keys rather than display text.
        return "reloadAllPluginsTitle";
    }

    @Override
    public String getTooltipTag() {
        return "reloadAllPluginsTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return true;
    }
}
