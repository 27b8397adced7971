/*
 * Describes a request to restore a schema from a timestamp, sent through GWT serialization and
 * answered with a GwtSchemaLifeCycleReply. It passes the two factory file names to
 * GwtAbstractLoadSchemaQuery and keeps the schema name, timestamp and an optional mode itself. The
 * overrides make it a full, monitored, schema-writing load that runs without confirmation, and
 * give the style and message tags the monitoring UI uses for it.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import org.jetbrains.annotations.Nullable;

public class GwtRestoreSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {

    private static final long serialVersionUID = 8478217999097380863L;

    private String schemaName;
    private String timestamp;
    @Nullable
    private String mode;

    /**
     * Leaves every field null until deserialization fills them.
     */
    public GwtRestoreSchemaQuery() {
        super();
    } // for GWT serialization

    public GwtRestoreSchemaQuery(String factoryShortFileName, String schemaFactoryFileName, String schemaName, String timestamp, @Nullable String mode) {
        super(factoryShortFileName, schemaFactoryFileName);
        this.schemaName = schemaName;
        this.timestamp = timestamp;
        this.mode = mode;
    }

    @Override
    public boolean isLoadSchema() {
        return true;
    }

    @Override
    public boolean isFullLoadSchema() {
        return true;
    }

    @Nullable
    public String getSchema() {
        return schemaName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Nullable
    public String getMode() {
        return mode;
    }

    /**
     * Mode is the only field that can change after construction; the getter may still return null.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isSchemaWrite() {
        return true;
    }

    public String getUserFriendlyTypeName() {
        return "Restore Schema";
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public String getButtonStyle() {
        return "load-schema";
    }

    @Override
    public String getTitleTag() {
        return "restoreSchema";
    }

    @Override
    public String getTooltipTag() {
        return "restoreSchemaTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return false;
    }

    /**
     * Gives "sales [t1]" for schema "sales" and timestamp "t1"; a null field prints as the text
     * null.
     */
    public String toString() {
        return schemaName + " [" + timestamp + "]";
    }
}
