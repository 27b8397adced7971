/*
 * Carries the outcome of a schema lifecycle operation back to the client: the schema name, a
 * GwtSchemaLoadStatus and optional extra text. The restore and unload queries here both use it as
 * their reply type.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import org.jetbrains.annotations.Nullable;

public class GwtSchemaLifeCycleReply implements GwtInfo {

    private static final long serialVersionUID = 3885212466151991489L;

    private String schema;
    private GwtSchemaLoadStatus status;
    @Nullable
    private String extraInfo;

    protected GwtSchemaLifeCycleReply() {
        super();
    } // for GWT serialization

    /**
     * Shorthand that leaves extraInfo null.
     */
    public GwtSchemaLifeCycleReply(String schema, GwtSchemaLoadStatus status) {
        this(schema, status, null);
    }

    public GwtSchemaLifeCycleReply(String schema, GwtSchemaLoadStatus status, @Nullable String extraInfo) {
        this.schema = schema;
        this.status = status;
        this.extraInfo = extraInfo;
    }

    public String getSchema() {
        return schema;
    }

    public GwtSchemaLoadStatus getStatus() {
        return status;
    }

    @Nullable
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Prints the status and then the schema, so a null status throws NullPointerException;
     * extraInfo is left out.
     */
    public String toString() {
        return status.toString() + " [schema:" + schema + "]";
    }
}
