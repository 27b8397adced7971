package rallemex.iccube.version;

import rallemex.common.version.CdVersion;

/**
 * Version of the OLAP (MDX) engine; get() reads it through CdVersion using this class as the
 * anchor.
 */
public class OlapVersion {

    public static CdVersion get() {
        return CdVersion.get(OlapVersion.class);
    }
}
