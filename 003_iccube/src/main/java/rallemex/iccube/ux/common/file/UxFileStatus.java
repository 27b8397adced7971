/*
 * Lists the outcomes a file reply can report, each paired with a fixed camel-case tag that tag()
 * returns.
 */
package rallemex.iccube.ux.common.file;

import rallemex.iccube.ux.UxSerializable;

public enum UxFileStatus implements UxSerializable {
    FILE_UNKNOWN("fileUnknown"),
    FILE_NOT_FOUND("fileNotFound"),
    FILE_IO_ERROR("fileIoError"),
    FILE_TRUNCATED("fileTruncated"),
    FILE_OK("fileOk");

    private final String tag;

    UxFileStatus(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }
}
