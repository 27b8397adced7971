package rallemex.iccube.fs;

import rallemex.common.collection.CdStrPair;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A path with (URL) parameters.
 */
public final class OlapPathX implements Serializable {
    private static final long serialVersionUID = -7007393424604566021L;

    private final OlapPath path;

    private final @Nullable CdStrPair[] params;

    public OlapPathX(final OlapPath path, @Nullable final CdStrPair[] params) {
        this.path = path;
        this.params = params;
    }

    public OlapPath getPath() {
        return path;
    }

    @Nullable
    public CdStrPair[] getParams() {
        return params;
    }
}
