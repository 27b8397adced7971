/*
 * Holds the detailed view of one schema: descriptive fields, factory file paths, backup and
 * refresh times as preformatted strings, load flags, an optional mmap directory, two error lists
 * and a list of name/value statistics. Three public constructors serve different uses: a blank or
 * non-blank placeholder, a name with statistics only, and a full form that sets every field.
 * Errors are kept in a general list and a permission list, which hasErrors and getErrors treat as
 * one. Callers add to these lists after construction and can empty both with clearErrors.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.common.model.HasErrors;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.EngineErrorResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SchemaDetailsModel implements GwtInfo, HasErrors {

    private static final long serialVersionUID = 177789663299988199L;

    /**
     * Protected rather than private, so subclasses can read or set the name directly.
     */
    protected String name;
    /**
     * True only when the boolean constructor is given true; the named constructors set it to
     * false.
     */
    private boolean blank;
    private String description;
    private String group;
    private String factoryAbsFilePath;
    private String factoryFileName;
    @Nullable
    private String backupStatus;
    @Nullable
    private String backupError;
    @Nullable
    private String restoredTimestamp;
    @Nullable
    private String lastDataUpdatedTime;
    @Nullable
    private String refreshTimeStart;
    @Nullable
    private String refreshTimeEnd;
    @Nullable
    private String failedRefreshTime;
    @Nullable
    private String nextScheduledRefreshTime;
    @Nullable
    private String offlineSnapshotCaption;
    private boolean loadOnStartup;
    private boolean incrLoadActive;
    private boolean incrLoadDeActivatedOnError;
    private boolean factoryFileExisting;

    @Nullable
    private String mmapDirectory;

    /**
     * Initialised here, so every constructor, including the no-argument one, starts with empty
     * lists that the add methods can append to.
     */
    private List<EngineErrorResult> errors = new ArrayList<EngineErrorResult>();
    private List<EngineErrorResult> permsErrors = new ArrayList<EngineErrorResult>();

    /**
     * May be null; getStatistics hides that by returning an empty list.
     */
    private List<Stat> statistics;

    protected SchemaDetailsModel() {
        super();
    } //For GWT Serialization

    /**
     * Sets only the blank flag; the name and other text fields stay null, the other flags stay
     * false and statistics stays null.
     */
    public SchemaDetailsModel(boolean blank) {
        this.blank = blank;
    }

    /**
     * Sets only the name and statistics; every other text field stays null.
     */
    public SchemaDetailsModel(String name, @Nullable List<Stat> statistics) {
        this.blank = false;
        this.name = name;
        this.statistics = statistics;
    }

    public SchemaDetailsModel(String name, String description, String group, String factoryFileName, String factoryAbsFilePath, @Nullable String backupStatus, @Nullable String backupError, @Nullable String restoredTimestamp, @Nullable String lastDataUpdatedTime, @Nullable String refreshTimeStart, @Nullable String refreshTimeEnd, @Nullable String failedRefreshTime, @Nullable String nextScheduledRefreshTime, @Nullable String offlineSnapshotCaption, boolean loadOnStartup, boolean incrLoadActive, boolean incrLoadDeActivatedOnError, boolean factoryFileExisting, @Nullable String mmapDirectory, @Nullable List<Stat> statistics) {
        this.blank = false;
        this.name = name;
        this.description = description;
        this.group = group;
        this.factoryAbsFilePath = factoryAbsFilePath;
        this.factoryFileName = factoryFileName;
        this.backupStatus = backupStatus;
        this.backupError = backupError;
        this.restoredTimestamp = restoredTimestamp;
        this.lastDataUpdatedTime = lastDataUpdatedTime;
        this.refreshTimeStart = refreshTimeStart;
        this.refreshTimeEnd = refreshTimeEnd;
        this.failedRefreshTime = failedRefreshTime;
        this.nextScheduledRefreshTime = nextScheduledRefreshTime;
        this.offlineSnapshotCaption = offlineSnapshotCaption;
        this.loadOnStartup = loadOnStartup;
        this.incrLoadActive = incrLoadActive;
        this.incrLoadDeActivatedOnError = incrLoadDeActivatedOnError;
        this.factoryFileExisting = factoryFileExisting;
        this.mmapDirectory = mmapDirectory;
        this.statistics = statistics;
    }

    public boolean isBlank() {
        return blank;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public String getFactoryAbsFilePath() {
        return factoryAbsFilePath;
    }

    @Nullable
    public String getMmapDirectory() {
        return mmapDirectory;
    }

    /**
     * Empties both lists in place, so the same list objects stay in use.
     */
    public void clearErrors() {
        if (errors != null)
            errors.clear();
        if (permsErrors != null)
            permsErrors.clear();
    }

    /**
     * True when either list has an entry, so a model with only permission errors still counts as
     * having errors.
     */
    public boolean hasErrors() {
        return (!errors.isEmpty() || !permsErrors.isEmpty());
    }

    /**
     * Builds a new list on each call, general errors first and then permission errors; 2 general
     * and 1 permission error give 3 entries. Changing the returned list does not change the model.
     */
    public List<EngineErrorResult> getErrors() {
        List<EngineErrorResult> allErrors = new ArrayList<EngineErrorResult>();
        allErrors.addAll(errors);
        allErrors.addAll(permsErrors);
        return allErrors;
    }

    public void addError(EngineErrorResult error) {
        errors.add(error);
    }

    /**
     * Appends to the general list only; permission errors must go through addPermsErrors.
     */
    public void addErrors(Collection<? extends EngineErrorResult> errors) {
        this.errors.addAll(errors);
    }

    public void addPermsErrors(List<EngineErrorResult> permsErrors) {
        this.permsErrors.addAll(permsErrors);
    }

    public String getFactoryFileName() {
        return factoryFileName;
    }

    public boolean isLoadOnStartup() {
        return loadOnStartup;
    }

    public boolean isIncrLoadActive() {
        return incrLoadActive;
    }

    public boolean isIncrLoadDeActivatedOnError() {
        return incrLoadDeActivatedOnError;
    }

    @Nullable
    public String getBackupStatus() {
        return backupStatus;
    }

    @Nullable
    public String getBackupError() {
        return backupError;
    }

    @Nullable
    public String getRestoredTimestamp() {
        return restoredTimestamp;
    }

    @Nullable
    public String getLastDataUpdatedTime() {
        return lastDataUpdatedTime;
    }

    @Nullable
    public String getRefreshTimeStart() {
        return refreshTimeStart;
    }

    @Nullable
    public String getRefreshTimeEnd() {
        return refreshTimeEnd;
    }

    @Nullable
    public String getFailedRefreshTime() {
        return failedRefreshTime;
    }

    @Nullable
    public String getNextScheduledRefreshTime() {
        return nextScheduledRefreshTime;
    }

    @Nullable
    public String getOfflineSnapshotCaption() {
        return offlineSnapshotCaption;
    }

    public boolean isFactoryFileExisting() {
        return factoryFileExisting;
    }

    /**
     * Returns a fresh empty list when none is stored, so additions to that result are lost.
     * Otherwise it returns the stored list itself, so changes to it reach the model.
     */
    public List<Stat> getStatistics() {
        return statistics == null ? new ArrayList<Stat>() : statistics;
    }

    public void setStatistics(List<Stat> statistics) {
        this.statistics = statistics;
    }

    /**
     * One statistic line with public name and value strings and flags marking it as detailed
     * information or an estimated memory figure.
     */
    public static class Stat implements Serializable {

        private static final long serialVersionUID = -8414576202353266488L;

        public String name;
        public String value;
        public boolean isDetailedInfo;
        public boolean isEstimatedMemory;

        /**
         * Leaves both strings null and both flags false until deserialization fills them.
         */
        protected Stat() {
            super();
        } //For GWT serialization

        public Stat(String name, String value, boolean isDetailedInfo, boolean isEstimatedMemory) {
            this.name = name;
            this.value = value;
            this.isDetailedInfo = isDetailedInfo;
            this.isEstimatedMemory = isEstimatedMemory;
        }
    }
}
