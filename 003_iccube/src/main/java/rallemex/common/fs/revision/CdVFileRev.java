package rallemex.common.fs.revision;

import rallemex.common.utils.CdTimeUtils;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A revision of a file: its number (the revision file name), when and by whom it was created and
 * why, and (when asked for) its content.
 */
public class CdVFileRev {

    private final String mainFileName;

    private final String revFileName;

    private final int number;

    @Nullable
    private final Date lastModified;

    @Nullable
    private final String operationBy;

    @Nullable
    private final String operation;

    @Nullable
    private final String bookmark;

    @Nullable
    private final String payload;

    public CdVFileRev(String mainFileName, String revFileName, int number, @Nullable Date lastModified, @Nullable String operationBy,
                      @Nullable String operation, @Nullable String bookmark, @Nullable String payload) {
        this.mainFileName = mainFileName;
        this.revFileName = revFileName;
        this.number = number;
        this.lastModified = lastModified;
        this.operationBy = operationBy;
        this.operation = operation;
        this.bookmark = bookmark;
        this.payload = payload;
    }

    /**
     * The name of the file the revision is of.
     */
    public String getMainFileName() {
        return mainFileName;
    }

    /**
     * Identifies the revision among those of its file.
     */
    public String getRevFileName() {
        return revFileName;
    }

    /**
     * The revision number as text.
     */
    public String getRevFileNameS() {
        return Integer.toString(number);
    }

    /**
     * The revision number (e.g. for sorting).
     */
    public int getRevFileNameS_value() {
        return number;
    }

    @Nullable
    public Date getLastModified() {
        return lastModified;
    }

    @Nullable
    public String getLastModifiedS() {
        return lastModified != null ? CdTimeUtils.formatServerTime(lastModified) : null;
    }

    @Nullable
    public String getOperationBy() {
        return operationBy;
    }

    @Nullable
    public String getOperation() {
        return operation;
    }

    @Nullable
    public String getBookmark() {
        return bookmark;
    }

    /**
     * The content of the revision (UTF-8); null when not asked for.
     */
    @Nullable
    public String getPayload() {
        return payload;
    }
}
