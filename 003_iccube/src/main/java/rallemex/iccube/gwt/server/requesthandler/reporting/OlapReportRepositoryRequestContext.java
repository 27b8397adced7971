/*
 * Adapts an icCube server request context to the docs repository's request context interface. Each
 * question is answered by delegating to the wrapped request context, to its session context or to
 * its runtime directories.
 */
package rallemex.iccube.gwt.server.requesthandler.reporting;

import rallemex.common.version.CdVersion;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class OlapReportRepositoryRequestContext implements IOlapDocsRequestContext {
    private final IcCubeServerRequestContext icCubeRequestContext;

    public OlapReportRepositoryRequestContext(IcCubeServerRequestContext icCubeRequestContext, @Nullable CdVersion version, @Nullable Boolean wmf) {
        this.icCubeRequestContext = icCubeRequestContext;
    }

    @Override
    public boolean isWebDashboardsAutoInstall() {
        // Fixed to false whatever the wrapped request context holds.
        return false;
    }

    @Override
    public @Nullable OlapRoleFlatDocsProfile getUserDocsPermissions() {
        // With no wrapped request context, the docs profile comes back as null instead of being
        // looked up.
        if (icCubeRequestContext == null) {
            return null;
        }
        return icCubeRequestContext.getCurrentUserDocsPermissions();
    }

    @Override
    public OlapPrincipal getUser() {
        // The principal is read from the session attached to the request, not from the request
        // itself.
        IcCubeServerSessionContext sessionContext = icCubeRequestContext.getSessionContext();
        return sessionContext.getUser();
    }

    @Override
    public boolean isAdministrator() {
        return icCubeRequestContext.isAdministrator();
    }

    @Override
    public boolean isDocAdministrator() {
        return icCubeRequestContext.isDocAdministrator();
    }

    @Override
    public boolean isAppCreator() {
        // The interface's app creator flag maps onto the request's report app creator right.
        return icCubeRequestContext.isReportAppCreator();
    }

    @Override
    public File getTmpDirectory() {
        // The temporary directory comes from the resolved directories of the request's runtime
        // view.
        OlapDirectoriesResolved directories = icCubeRequestContext.asRuntimeContext().getDirectoriesResolved();
        return directories.getTmpDirectory();
    }
}
