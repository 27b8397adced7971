/*
 * Holds the path, caption and optional last-modified date of one entry. The constructor reads the
 * raw segment array and the simple-path string from the given OlapPath once, and the getters
 * return the stored values.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.iccube.fs.OlapPath;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class OlapDocsAppLocalEntity {

    private final String[] path;
    private final String simplePath;
    private final String caption;
    /**
     * Null when no modification date is known for the entry.
     */
    @Nullable private final Date lastModified;

    public OlapDocsAppLocalEntity(OlapPath path, String caption, @Nullable Date lastModified) {
        this.path = path.toRawPath();
        this.simplePath = path.toSimplePath();
        this.caption = caption;
        this.lastModified = lastModified;
    }

    public String[] getPath() {
        return path;
    }

    public String getSimplePath() {
        return simplePath;
    }

    public String getCaption() {
        return caption;
    }

    @Nullable
    public Date getLastModified() {
        return lastModified;
    }
}
