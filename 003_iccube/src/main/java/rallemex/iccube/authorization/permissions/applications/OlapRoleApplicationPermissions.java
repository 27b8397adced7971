package rallemex.iccube.authorization.permissions.applications;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationDefinition;
import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationFeatureException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;

import java.io.Serializable;

/**
 * The applications (and features) a role may use; a full control role may use all of them.
 */
public class OlapRoleApplicationPermissions implements Serializable {
    private static final long serialVersionUID = -2409853322306908286L;

    private final boolean fullControl;

    private final OlapRoleApplicationsDefinition applications;

    public OlapRoleApplicationPermissions(final boolean fullControl, final OlapRoleApplicationsDefinition applications) {
        this.fullControl = fullControl;
        this.applications = applications;
    }

    public boolean isFullControl() {
        return fullControl;
    }

    /**
     * Whether the application is enabled: any of its features if features is empty, else any of the given features.
     */
    public boolean isEnabled(final String application, final String... features) {
        if (fullControl) {
            return true;
        }
        final OlapRoleApplicationDefinition definition = applications.getApplicationByName(application);
        if (definition == null) {
            return false;
        }
        if (features.length == 0) {
            return definition.isEnabled();
        }
        for (final String feature : features) {
            if (definition.isEnabled(feature)) {
                return true;
            }
        }
        return false;
    }

    private void assertEnabled(final String application, final String... features) throws OlapRoleAuthorizationException {
        if (isEnabled(application, features)) {
            return;
        }
        if (features.length == 0 || (features.length == 1 && features[0].equals(application))) {
            throw new OlapRoleAuthorizationApplicationException(application);
        }
        throw new OlapRoleAuthorizationApplicationFeatureException(application, features[0]);
    }

    public boolean isGviEnabled() {
        return isEnabled("app.gvi");
    }

    public void assertGviEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.gvi");
    }

    public boolean isXmlaEnabled() {
        return isEnabled("app.xmla");
    }

    public void assertXmlaEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.xmla");
    }

    public boolean isUxEnabled() {
        return isEnabled("app.ux");
    }

    public void assertUxEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.ux");
    }

    public boolean isMonitoringEnabled() {
        return isEnabled("app.server");
    }

    public void assertMonitoringEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server");
    }

    public boolean isMonitoringSchemasEnabled() {
        return isEnabled("app.server", "app.server.schemas");
    }

    public void assertMonitoringSchemasEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.schemas");
    }

    public boolean isMonitoringUsersEnabled() {
        return isEnabled("app.server", "app.server.users");
    }

    public void assertMonitoringUsersEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.users");
    }

    public boolean isMonitoringRolesEnabled() {
        return isEnabled("app.server", "app.server.roles");
    }

    public void assertMonitoringRolesEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.roles");
    }

    public boolean isMonitoringConfigurationEnabled() {
        return isEnabled("app.server", "app.server.configuration");
    }

    public void assertMonitoringConfigurationEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.configuration");
    }

    public boolean isMonitoringPluginsEnabled() {
        return isEnabled("app.server", "app.server.plugins");
    }

    public void assertMonitoringPluginsEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.plugins");
    }

    public boolean isMonitoringRequestsEnabled() {
        return isEnabled("app.server", "app.server.requests");
    }

    public void assertMonitoringRequestsEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.requests");
    }

    public boolean isMonitoringSystemAnnouncementEnabled() {
        return isEnabled("app.server", "app.server.announcement");
    }

    public void assertMonitoringSystemAnnouncementEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.announcement");
    }

    public boolean isMonitoringOfflineEnabled() {
        return isEnabled("app.server", "app.server.offline");
    }

    public void assertMonitoringOfflineEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.offline");
    }

    public boolean isMonitoringBackupEnabled() {
        return isEnabled("app.server", "app.server.backup");
    }

    public void assertMonitoringBackupEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.server", "app.server.backup");
    }

    public boolean isBuilderEnabled() {
        return isEnabled("app.builder");
    }

    public void assertBuilderEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.builder");
    }

    public boolean isMdxIdeEnabled() {
        return isEnabled("app.mdxIde");
    }

    public void assertMdxIdeEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.mdxIde");
    }

    public boolean isAlertEnabled() {
        return isEnabled("app.alert");
    }

    public void assertAlertEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.alert");
    }

    public boolean isReportingEnabled() {
        return isEnabled("app.reporting");
    }

    public void assertReportingEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reporting");
    }

    public boolean isReportDashboardReaderEnabled() {
        return isEnabled("app.reportDashboard", "app.reportDashboard.reader", "app.reportDashboard.writer");
    }

    public void assertReportDashboardReaderEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDashboard", "app.reportDashboard.reader", "app.reportDashboard.writer");
    }

    public boolean isReportDashboardWriterEnabled() {
        return isEnabled("app.reportDashboard", "app.reportDashboard.writer");
    }

    public void assertReportDashboardWriterEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDashboard", "app.reportDashboard.writer");
    }

    public boolean isReportDashboardApplicationCreateEnabled() {
        return isEnabled("app.reportDashboardApplication", "app.reportDashboardApplication.create");
    }

    public void assertReportDashboardApplicationCreateEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDashboardApplication", "app.reportDashboardApplication.create");
    }

    public boolean isReportDashboardApplicationWriterEnabled() {
        return isEnabled("app.reportDashboardApplication", "app.reportDashboardApplication.writer");
    }

    /**
     * @param isForCreate the operation creates (or relocates) an application: the create feature is enough
     */
    public void assertReportDashboardApplicationWriterEnabled(final boolean isForCreate) throws OlapRoleAuthorizationException {
        if (isForCreate) {
            assertEnabled("app.reportDashboardApplication", "app.reportDashboardApplication.create", "app.reportDashboardApplication.writer");
        } else {
            assertEnabled("app.reportDashboardApplication", "app.reportDashboardApplication.writer");
        }
    }

    public boolean isReportGadgetWriterEnabled() {
        return isEnabled("app.reportGadget", "app.reportGadget.writer");
    }

    /**
     * @param isForRename the gadget is renamed or moved: it needs the writer feature as saving it does
     */
    public void assertReportGadgetWriterEnabled(final boolean isForRename) throws OlapRoleAuthorizationException {
        assertEnabled("app.reportGadget", "app.reportGadget.writer");
    }

    public boolean isReportDashboardDataSourcesEnabled() {
        return isEnabled("app.reportDashboardDataSources");
    }

    public void assertReportDashboardDataSourcesEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDashboardDataSources");
    }

    public boolean isReportDocManagementEnabled() {
        return isEnabled("app.reportDocManagement");
    }

    public void assertReportDocManagementEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDocManagement");
    }

    public boolean isReportDocManagementReaderEnabled() {
        return isEnabled("app.reportDocManagement", "app.reportDocManagement.reader", "app.reportDocManagement.editor", "app.reportDocManagement.administrator");
    }

    public void assertReportDocManagementReaderEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDocManagement", "app.reportDocManagement.reader", "app.reportDocManagement.editor", "app.reportDocManagement.administrator");
    }

    public boolean isReportDocManagementEditorEnabled() {
        return isEnabled("app.reportDocManagement", "app.reportDocManagement.editor", "app.reportDocManagement.administrator");
    }

    public void assertReportDocManagementEditorEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDocManagement", "app.reportDocManagement.editor", "app.reportDocManagement.administrator");
    }

    public boolean isReportDocManagementAdministratorEnabled() {
        return isEnabled("app.reportDocManagement", "app.reportDocManagement.administrator");
    }

    public void assertReportDocManagementAdministratorEnabled() throws OlapRoleAuthorizationException {
        assertEnabled("app.reportDocManagement", "app.reportDocManagement.administrator");
    }

    /**
     * The dashboards permissions as given to the dashboards (javascript): "editor", "viewer" or "none".
     */
    public String getDashboardJavascriptInfo() {
        return isReportDashboardWriterEnabled() ? "editor" : isReportDashboardReaderEnabled() ? "viewer" : "none";
    }

    public String getDashboardApplicationJavascriptInfo() {
        return isReportDashboardApplicationWriterEnabled() ? "editor" : isReportDashboardApplicationCreateEnabled() ? "creator" : "none";
    }

    public String getDashboardDataSourcesJavascriptInfo() {
        return isReportDashboardDataSourcesEnabled() ? "editor" : "none";
    }

    public String getGadgetJavascriptInfo() {
        return isReportGadgetWriterEnabled() ? "editor" : "none";
    }

    public boolean isAppAdminEnabled() {
        return isMonitoringEnabled();
    }

    public boolean isAppBuilderEnabled() {
        return isBuilderEnabled();
    }

    public boolean isAppMdxIdeEnabled() {
        return isMdxIdeEnabled();
    }

    public boolean isAppReportingEnabled() {
        return isReportingEnabled();
    }
}
