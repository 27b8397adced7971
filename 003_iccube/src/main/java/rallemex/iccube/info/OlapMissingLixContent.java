package rallemex.iccube.info;

import rallemex.common.version.CdVersion;

import java.util.Map;

/**
 * The licence content when there is no (valid) licence file: no holder, no date, every licensed
 * feature off and no ping. The server runs (any version, the built-in authentication) so that a
 * licence can be registered.
 */
public final class OlapMissingLixContent extends OlapLixContent {

    private static final OlapMissingLixContent INSTANCE = new OlapMissingLixContent();

    private OlapMissingLixContent() {
        super(Map.of(type, "missing"));
    }

    public static OlapMissingLixContent instance() {
        return INSTANCE;
    }

    @Override
    public boolean isMissing() {
        return true;
    }

    @Override
    public boolean isServerVersionAvailable(CdVersion version) {
        return true;
    }
}
