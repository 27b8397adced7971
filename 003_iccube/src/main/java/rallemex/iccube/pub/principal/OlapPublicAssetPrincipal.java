package rallemex.iccube.pub.principal;

import java.util.Locale;

/**
 * The user of a request for a public asset: never authenticated, runs with the configured public assets role.
 */
public class OlapPublicAssetPrincipal extends OlapPrincipal {
    private static final long serialVersionUID = -1602412911830950046L;

    public static final String NAME = "public-asset";

    public OlapPublicAssetPrincipal(final String roleName) {
        super(null, NAME, roleName, Locale.ENGLISH);
    }
}
