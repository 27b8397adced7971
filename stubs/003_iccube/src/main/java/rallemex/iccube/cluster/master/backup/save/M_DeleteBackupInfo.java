// Stand-in for the OLAP engine's M_DeleteBackupInfo: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.save;

public class M_DeleteBackupInfo {

    private final String schema;
    private final String timestamp;
    private final boolean deleted;

    public M_DeleteBackupInfo(final String schema, final String timestamp, final boolean deleted) {
        this.schema = schema;
        this.timestamp = timestamp;
        this.deleted = deleted;
    }

    public String getSchema() {
        return schema;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
