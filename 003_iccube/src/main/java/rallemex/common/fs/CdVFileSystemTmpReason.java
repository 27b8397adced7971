package rallemex.common.fs;

/**
 * Why a temporary file/folder is created; the file name marks its temporary files.
 */
public enum CdVFileSystemTmpReason {

    SERVER_UI_INDEX_HTML("ic3-ux-index-html-"),
    CHROME_EXPORT_WIDGET("ic3-chrome-export-widget-"),
    DOWNLOAD("ic3-download-");

    /**
     * Prefix of the names of the temporary files created for this reason.
     */
    public final String fileName;

    CdVFileSystemTmpReason(String fileName) {
        this.fileName = fileName;
    }
}
