package rallemex.common.fs.revision;

/**
 * The state of a revision: bookmarked or not.
 */
public enum CdVFileRevKind {
    REVISION,
    BOOKMARK;

    public static CdVFileRevKind from(CdVFileRev revision) {
        final String bookmark = revision.getBookmark();
        return bookmark != null && !bookmark.isBlank() ? BOOKMARK : REVISION;
    }
}
