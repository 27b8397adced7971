/*
 * Describes a request to unload a schema, answered with a GwtSchemaLifeCycleReply. The single
 * field, the schema name, is returned both by getSchema and by getSchemaLifeCycleName. The flag
 * overrides mark it as a schema lifecycle, unload, schema-writing and monitored command of the
 * LOAD kind that needs user confirmation.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQueryKind;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQuery;

public class GwtUnloadSchemaQuery extends GwtMonitoringQuery<GwtSchemaLifeCycleReply> {

    private static final long serialVersionUID = -4800930119702543985L;

    private String schema;

    public GwtUnloadSchemaQuery() {
        super();
    } // for GWT serialization

    public GwtUnloadSchemaQuery(String name) {
        this.schema = name;
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return true;
    }

    @Override
    public String getSchemaLifeCycleName() {
        return schema;
    }

    @Override
    public boolean isUnloadSchema() {
        return true;
    }

    public String getSchema() {
        return schema;
    }

    public boolean isSchemaWrite() {
        return true;
    }

    /**
     * Unloading is reported under the same LOAD kind as loading.
     */
    @Override
    public GwtQueryKind getKind() {
        return GwtQueryKind.LOAD;
    }

    @Override
    public String getUserFriendlyTypeName() {
        // A null schema shows as "Unload Schema (null)".
        return "Unload Schema (" + schema + ")";
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public String getButtonStyle() {
        return "unload-schema";
    }

    @Override
    public String getTitleTag() {
        return "unloadSchema";
    }

    @Override
    public String getTooltipTag() {
        return "unloadSchemaTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return true;
    }
}
