package rallemex.common.fs.revision;

import org.jetbrains.annotations.Nullable;

/**
 * A revision created by an operation (e.g. "created", "manually edited").
 */
public class CdVFileRevActionOperation extends CdVFileRevAction {

    private final String operation;

    public CdVFileRevActionOperation(String operationBy, String operation) {
        super(operationBy);
        this.operation = operation;
    }

    @Override
    public String getOperation() {
        return operation;
    }

    @Nullable
    @Override
    public String getBookmark() {
        return null;
    }
}
