/*
 * Monitoring query that asks for fresh statistics of one schema, named at construction, and
 * expects a SchemaDetailsModel in return. Its display name and button style are fixed.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQuery;

import org.jetbrains.annotations.Nullable;

public class GwtRefreshSchemaStatisticsQuery extends GwtMonitoringQuery<SchemaDetailsModel> {
    private static final long serialVersionUID = 7062506475742060977L;

    private String schema;

    /**
     * Leaves the schema null, so getSchema returns null until the query is built with a name.
     */
    public GwtRefreshSchemaStatisticsQuery() {

    }

    public GwtRefreshSchemaStatisticsQuery(String name) {
        this.schema = name;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    @Nullable
    public String getButtonStyle() {
        return "refresh-schema-statistics";
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "Refresh Schema Stats.";
    }
}
