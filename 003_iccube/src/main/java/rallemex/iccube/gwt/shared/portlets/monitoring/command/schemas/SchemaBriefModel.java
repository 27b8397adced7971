/*
 * Summarises one schema for the monitoring list: caption, factory file names, optional offline
 * snapshot name and size, schema name, incremental flag, Status, and whether it has general or
 * permission errors. All other values are fixed at construction; only the status and the load
 * request id can change afterwards. Identity rests on the schema name alone, so two briefs for the
 * same schema are equal whatever their status or caption.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import org.jetbrains.annotations.Nullable;

public class SchemaBriefModel implements GwtInfo {

    private static final long serialVersionUID = 7817415978287429682L;

    private String caption;
    private String factoryShortFileName;
    private String factoryAbsoluteFileName;
    @Nullable
    private String offlineSnapshot;
    @Nullable
    private String offlineSnapshotSize;
    private String schemaName;
    private boolean incremental;
    private Status status;
    private boolean hasErrors;
    private boolean hasPermsErrors;
    @Nullable
    private String loadRequestUuid;

    protected SchemaBriefModel() {
        super();
    } // GWT Serialization

    public SchemaBriefModel(String caption, String factoryShortFileName, String factoryAbsoluteFileName, @Nullable String offlineSnapshot, @Nullable String offlineSnapshotSize, String schemaName, boolean incremental, Status status, boolean hasErrors, boolean hasPermsErrors) {
        this.caption = caption;
        this.factoryShortFileName = factoryShortFileName;
        this.factoryAbsoluteFileName = factoryAbsoluteFileName;
        this.offlineSnapshot = offlineSnapshot;
        this.offlineSnapshotSize = offlineSnapshotSize;
        this.schemaName = schemaName;
        this.incremental = incremental;
        this.status = status;
        this.hasErrors = hasErrors;
        this.hasPermsErrors = hasPermsErrors;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Always returns null in this class, so callers must cope with a missing backup timestamp.
     */
    @Nullable
    public String getBackupTimestamp() {
        return null;
    }

    /**
     * Like getBackupTimestamp, this always returns null here.
     */
    @Nullable
    public String getBackupTimestampServerTime() {
        return null;
    }

    @Nullable
    public String getOfflineSnapshot() {
        return offlineSnapshot;
    }

    @Nullable
    public String getOfflineSnapshotSize() {
        return offlineSnapshotSize;
    }

    /**
     * Stores the load request id; passing null clears it.
     */
    public void setLoaRequestUuid(@Nullable String loadRequestUuid) {
        this.loadRequestUuid = loadRequestUuid;
    }

    @Nullable
    public String getLoadRequestUuid() {
        return loadRequestUuid;
    }

    public String getFactoryShortFileName() {
        return factoryShortFileName;
    }

    public String getFactoryAbsoluteFileName() {
        return factoryAbsoluteFileName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * equals and hashCode ignore the status, so a brief already held in a HashSet or as a HashMap
     * key can still be found after this call.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    public boolean hasPermsErrors() {
        return hasPermsErrors;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a SchemaBriefModel, and
     * then compares only schemaName; two briefs whose schema names are both null are equal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final SchemaBriefModel that = (SchemaBriefModel) o;
        return !(schemaName != null ? !schemaName.equals(that.schemaName) : that.schemaName != null);
    }

    /**
     * Agrees with equals: a null schema name hashes to 0, and equal names give equal hashes.
     */
    public int hashCode() {
        return (schemaName != null ? schemaName.hashCode() : 0);
    }

    /**
     * Schema states a brief can report; the LOADED_ variants each describe a loaded schema
     * together with the condition that their suffix names.
     */
    public static enum Status {
        LOADING,
        LOADED,
        LOADED_INCR_LOAD_DEACTIVATED,
        LOADED_REFRESH_FAILED,
        LOADED_XML_INVALID,
        LOADED_XML_MISSING,
        UNLOADED,
        INVALID,
        OFFLINE,
        BACKUP
    }
}
