/*
 * Describes who is making a docs request and with what rights: the principal, its administrator,
 * doc-administrator and app-creator flags, the dashboards auto-install switch, and optional
 * per-user docs permissions, which default to null.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.pub.principal.OlapPrincipal;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public interface IOlapDocsRequestContext
{
    boolean isWebDashboardsAutoInstall();

    @Nullable
    default OlapRoleFlatDocsProfile getUserDocsPermissions()
    {
        return null;
    }

    OlapPrincipal getUser();

    default String getUserName()
    {
        return getUser().getName();
    }

    boolean isAdministrator();

    boolean isDocAdministrator();

    boolean isAppCreator();

    /**
     * The default throws, so any implementation whose callers ask for a temporary directory must
     * override this method.
     */
    default File getTmpDirectory()
    {
        throw new RuntimeException("internal error: inconsistent usage of getTmpDirectory");
    }
}
