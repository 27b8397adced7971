package rallemex.common.locale;

import java.io.Serializable;

/**
 * A Windows language identifier (LCID), as XMLA clients send their locale (e.g. 1033 for en-US).
 */
public class CdLanguageIdentifier implements Serializable {
    private static final long serialVersionUID = 5270785402117307154L;

    /**
     * The neutral/default identifiers: no specific language asked for.
     */
    public static final int LANG_NEUTRAL = 0;

    public static final int LOCALE_USER_DEFAULT = 1024;

    private final int lcid;

    public CdLanguageIdentifier(int lcid) {
        this.lcid = lcid;
    }

    public int getLcid() {
        return lcid;
    }

    public boolean isDefault() {
        return lcid == LANG_NEUTRAL || lcid == LOCALE_USER_DEFAULT || lcid == 2048;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CdLanguageIdentifier that && that.lcid == lcid;
    }

    @Override
    public int hashCode() {
        return lcid;
    }

    @Override
    public String toString() {
        return Integer.toString(lcid);
    }
}
