/*
 * Handles the query that builds the server's authentication service from its configuration. It
 * loads the configured class, checks that it implements IOlapAuthenticationService, and creates it
 * with its no-argument constructor. It then installs the new instance on the shared application
 * context and configures it. Loading, creation and configuration failures go to the base class
 * helpers, which record them against the requesting client. When the method returns normally, the
 * reply is an empty info whatever the outcome.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.users.common;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.base.shared.model.GwtEmptyInfo;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common.GwtUserSetUpAuthenticationServiceQuery;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.server.authentication.IcCubeAuthenticationServiceConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.lang.reflect.InvocationTargetException;

public class GwtUserSetUpAuthenticationServiceQueryHandler extends GwtUserAbstractQueryHandler<GwtUserSetUpAuthenticationServiceQuery, GwtEmptyInfo> {

    @Override
    protected GwtAbstractQueryHandler.AssertProcessor createAssertRequestAuthorizedProcessor() {
        // Replaces the base class's monitoring-users permission check with one that checks
        // nothing.
        return new GwtAbstractQueryHandler.AssertProcessor<GwtUserSetUpAuthenticationServiceQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtUserSetUpAuthenticationServiceQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                // no security
            }
        };
    }

    @Override
    protected GwtEmptyInfo doHandleImpl(IcCubeGwtServerRequestContext userRequestContext, GwtUserSetUpAuthenticationServiceQuery serverRequest) {
        IcCubeServerApplicationContext applicationContext = userRequestContext.getApplicationContext();
        IcCubeAuthenticationServiceConfiguration configuration = applicationContext.getConfiguration().getAuthenticationService();
        // This exception is thrown outside the try, so neither helper runs: no fallback service is
        // installed and nothing is recorded for the client.
        if (configuration == null) {
            throw new RuntimeException("icCube authentication service error : missing configuration (see icCube.xml)");
        }

        try {
            Class authenticationServiceClass = applicationContext.getAuthenticationServiceClass(configuration);
            // The mismatch RuntimeException matches none of the catch clauses, so it propagates
            // and leaves the previously installed service in place.
            if (!IOlapAuthenticationService.class.isAssignableFrom(authenticationServiceClass)) {
                throw new RuntimeException("icCube authentication service error : type mismatch (expected:" + IOlapAuthenticationService.class.getName() + ") (actual:" + authenticationServiceClass.getName() + ")");
            }

            IOlapAuthenticationService authenticationService = (IOlapAuthenticationService) authenticationServiceClass.getDeclaredConstructor().newInstance();
            // The service is installed before configure runs. A non-fatal configure failure
            // therefore leaves this partly configured instance active, and a fatal one replaces it
            // with the empty service.
            applicationContext.setAuthenticationService(authenticationService);

            authenticationService.configure(configuration.createServiceConfiguration(applicationContext));
        } catch (OlapAuthenticationServiceException ex) {
            // The exception's own fatal flag decides between keeping the new instance and falling
            // back to the empty service.
            if (ex.isFatal()) {
                onAuthenticationServiceFatalException(userRequestContext, ex);
            } else {
                onAuthenticationServiceException(userRequestContext, ex);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
            // Reflection failures happen before the new instance is installed. Treating them as
            // fatal installs the empty service instead of keeping the previous one.
            onAuthenticationServiceFatalException(userRequestContext, ex);
        }
        // The error lists returned by the helpers are ignored here; the client learns of them
        // through the request status manager.
        return new GwtEmptyInfo();
    }
}
