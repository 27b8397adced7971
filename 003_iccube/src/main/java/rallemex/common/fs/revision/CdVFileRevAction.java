package rallemex.common.fs.revision;

import org.jetbrains.annotations.Nullable;

/**
 * Why a revision is created: by whom, with an operation text or a bookmark.
 */
public abstract class CdVFileRevAction {

    private final String operationBy;

    protected CdVFileRevAction(String operationBy) {
        this.operationBy = operationBy;
    }

    public String getOperationBy() {
        return operationBy;
    }

    @Nullable
    public abstract String getOperation();

    @Nullable
    public abstract String getBookmark();
}
