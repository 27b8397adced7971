/*
 * Describes a request to remove a schema's offline snapshot, answered with a
 * GwtMonitoringQueryStatus. It stores the schema name, the schema factory file name and an
 * optional snapshot identifier. Its overrides make it a monitored command that asks for
 * confirmation before it runs, with its own button style and message tags.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQueryStatus;

import org.jetbrains.annotations.Nullable;

public class GwtUndeployOfflineSchemaQuery extends GwtMonitoringQuery<GwtMonitoringQueryStatus> {

    private static final long serialVersionUID = -1815273212401401250L;

    private String schemaName;
    private String schemaFactoryFileName;
    @Nullable
    private String offlineSnapshot;

    public GwtUndeployOfflineSchemaQuery() {
        super();
    } // for GWT serialization

    /**
     * The name may be null; the display name then falls back to the factory file name.
     */
    public GwtUndeployOfflineSchemaQuery(String name, String schemaFactoryFileName, @Nullable String offlineSnapshot) {
        this.schemaName = name;
        this.schemaFactoryFileName = schemaFactoryFileName;
        this.offlineSnapshot = offlineSnapshot;
    }

    @Override
    public String getUserFriendlyTypeName() {
        // With a null name and factory file "sales.xml" this gives "Undeploy Schema Snapshot
        // (sales.xml)"; with name "sales" it gives "Undeploy Schema Snapshot (sales)".
        return "Undeploy Schema Snapshot (" + (schemaName == null ? schemaFactoryFileName : schemaName) + ")";
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getSchemaFactoryFileName() {
        return schemaFactoryFileName;
    }

    @Nullable
    public String getOfflineSnapshot() {
        return offlineSnapshot;
    }

    @Override
    public String getButtonStyle() {
        return "undeploy-schema";
    }

    @Override
    public String getTitleTag() {
        return "undeployOfflineSchema";
    }

    @Override
    public String getTooltipTag() {
        return "undeployOfflineSchemaTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return true;
    }
}
