package rallemex.common.fs.revision;

/**
 * A revision saved with a bookmark (a name to find it back).
 */
public class CdVFileRevActionBookmark extends CdVFileRevAction {

    private final String bookmark;

    public CdVFileRevActionBookmark(String operationBy, String bookmark) {
        super(operationBy);
        this.bookmark = bookmark;
    }

    @Override
    public String getOperation() {
        return "bookmarked";
    }

    @Override
    public String getBookmark() {
        return bookmark;
    }
}
