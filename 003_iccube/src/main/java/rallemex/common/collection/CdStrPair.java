package rallemex.common.collection;

import org.jetbrains.annotations.Nullable;

/**
 * A pair of strings (e.g. a name and a value).
 */
public class CdStrPair extends CdPair<String, String> {
    private static final long serialVersionUID = -1808813287400520474L;

    public CdStrPair(@Nullable String fst, @Nullable String snd) {
        super(fst, snd);
    }
}
