// Stand-in for the OLAP engine's OlapSchemaLifeCycleStatus: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import rallemex.common.exception.CdError;
import org.jetbrains.annotations.Nullable;

public class OlapSchemaLifeCycleStatus {

    private final String schema;
    private final OlapSchemaLoadStatus loadStatus;
    @Nullable
    private final CdError error;

    public OlapSchemaLifeCycleStatus(final String schema, final OlapSchemaLoadStatus loadStatus) {
        this(schema, loadStatus, null);
    }

    public OlapSchemaLifeCycleStatus(final String schema, final OlapSchemaLoadStatus loadStatus, @Nullable final CdError error) {
        this.schema = schema;
        this.loadStatus = loadStatus;
        this.error = error;
    }

    public String getSchema() {
        return schema;
    }

    public OlapSchemaLoadStatus getLoadStatus() {
        return loadStatus;
    }

    @Nullable
    public CdError getError() {
        return error;
    }

    public boolean isError() {
        return loadStatus.isError();
    }

    @Override
    public String toString() {
        return schema + " [" + loadStatus + "]";
    }
}
