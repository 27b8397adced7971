package rallemex.iccube.pub.principal;

import java.util.Locale;

/**
 * The user of an anonymous logon: runs with the "anonymous" role.
 */
public class OlapAnonymousPrincipal extends OlapPrincipal {
    private static final long serialVersionUID = 1386013049866416493L;

    public static final String NAME = "anonymous";

    public static final String ROLE = "anonymous";

    public OlapAnonymousPrincipal() {
        super(null, NAME, ROLE, Locale.ENGLISH);
    }

    @Override
    public boolean isAnonymous() {
        return true;
    }
}
