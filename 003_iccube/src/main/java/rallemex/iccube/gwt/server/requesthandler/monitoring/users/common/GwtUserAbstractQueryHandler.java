/*
 * Base class for the GWT request handlers behind user-monitoring queries. It requires the
 * monitoring-users permission, sends each request through the subclass's doHandleImpl, and turns a
 * user-definition error into a validation exception for the client. It also gives subclasses two
 * helpers for when setting up the authentication service fails. Both log the errors and record
 * them against the requesting client. The fatal helper also replaces the authentication service on
 * the shared application context with an empty one.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.users.common;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.exception.CdError;
import rallemex.iccube.authentication.errors.OlapUserDefinitionError;
import rallemex.iccube.authentication.errors.OlapUserDefinitionErrorCode;
import rallemex.iccube.authentication.errors.OlapUserDefinitionErrorException;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationResult;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.users.common.GwtUserAbstractQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.users.UserExpectedServerException;
import rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.users.UserValidationExpectedServerException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.authentication.IcCubeEmptyAuthenticationService;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.error.IcCubeServerExpectedError;
import rallemex.iccube.server.error.IcCubeServerExpectedErrorCode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GwtUserAbstractQueryHandler<REQUEST extends GwtUserAbstractQuery<REPLY>, REPLY extends GwtInfo> extends GwtAbstractQueryHandler<REQUEST, REPLY> {

    @Override
    protected AssertProcessor createAssertRequestAuthorizedProcessor() {
        // By default a request may run only if the caller's application permissions allow user
        // monitoring; otherwise the permission check throws OlapRoleAuthorizationException.
        return new AssertProcessor<REQUEST>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, REQUEST request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringUsersEnabled();
            }
        };
    }

    @Override
    protected final REPLY handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, REQUEST serverRequest) {
        // Because this method is final, subclasses cannot override it. They plug in through
        // doHandleImpl, and their result or exception always passes through the translation in
        // safeHandleImpl.
        return GwtUserAbstractQueryHandler.this.safeHandleImpl(icCubeServerRequestContext, serverRequest);
    }

    private REPLY safeHandleImpl(IcCubeGwtServerRequestContext userRequestContext, REQUEST serverRequest) {
        try {
            return unsafeHandleImpl(userRequestContext, serverRequest);
        } catch (UserExpectedServerException ex) {
            // Exceptions already meant for the client are rethrown unchanged rather than wrapped.
            // Any other exception type not caught below also propagates as is.
            throw ex;
        } catch (OlapUserDefinitionErrorException ex) {
            // The single definition error is wrapped in a one-element list to build the validation
            // model. The thrown exception carries that model, the ROLE_VALIDATION_ERRORS code
            // string and its message translated with the request's Babylon service.
            GwtValidationResult validationErrors = setupValidationModel(userRequestContext, Arrays.asList(ex.getError()));

            OlapBabylonService babylon = userRequestContext.getBabylonService();
            CdError error = new IcCubeServerExpectedError(IcCubeServerExpectedErrorCode.ROLE_VALIDATION_ERRORS);
            throw new UserValidationExpectedServerException(ex, validationErrors, error.toString(), error.asMessage(babylon));
        }
    }

    private REPLY unsafeHandleImpl(IcCubeGwtServerRequestContext userRequestContext, REQUEST serverRequest) {
        REPLY result = doHandleImpl(userRequestContext, serverRequest);
        return result;
    }

    protected abstract REPLY doHandleImpl(IcCubeGwtServerRequestContext userRequestContext, REQUEST serverRequest);

    /**
     * This is the non-fatal path: the errors are logged and recorded, but the current
     * authentication service stays installed. It returns the same list that was recorded.
     */
    protected List<OlapContextualError> onAuthenticationServiceException(IcCubeGwtServerRequestContext requestContext, OlapAuthenticationServiceException ex) {
        OlapLoggers.AUTHENTICATION.warn("Authentication Service Setup Error(s)", ex);

        List<OlapContextualError> errors = reportAuthenticationServiceErrors(requestContext, OlapUserDefinitionErrorCode.AUTHENTICATION_SERVICE_SETUP_ERROR, ex);

        OlapLoggers.AUTHENTICATION.error("");
        OlapLoggers.AUTHENTICATION.error("Authentication Service Setup : due to previous errors/warning some users are possibly not enabled.");
        OlapLoggers.AUTHENTICATION.error("");

        return errors;
    }

    /**
     * This is the fatal path: after reporting the errors, it swaps in the empty authentication
     * service. Callers therefore lose whatever service was installed before.
     */
    protected List<OlapContextualError> onAuthenticationServiceFatalException(IcCubeGwtServerRequestContext requestContext, Exception ex) {
        OlapLoggers.AUTHENTICATION.warn("Authentication Service Setup Fatal Error(s)", ex);

        List<OlapContextualError> errors = reportAuthenticationServiceErrors(requestContext, OlapUserDefinitionErrorCode.AUTHENTICATION_SERVICE_SETUP_FATAL_ERROR, ex);

        OlapLoggers.AUTHENTICATION.error("");
        OlapLoggers.AUTHENTICATION.error("Authentication Service Setup : fallback to empty (i.e., non authorizing) service - anonymous login is possible if enabled.");
        OlapLoggers.AUTHENTICATION.error("");

        setupFallbackService(requestContext);

        return errors;
    }

    /**
     * Builds the error list, logs each entry, and records the list with the request status manager
     * under the client's UUID. For example, a service exception with the errors "a" and "b" yields
     * three entries: the summary code, then UNEXPECTED_ERROR("a") and UNEXPECTED_ERROR("b").
     */
    private List<OlapContextualError> reportAuthenticationServiceErrors(IcCubeGwtServerRequestContext requestContext, OlapUserDefinitionErrorCode errorType, Exception ex) {
        List<OlapContextualError> allErrors = new ArrayList<OlapContextualError>();
        // The first entry is always the summary code and carries no arguments.
        allErrors.add(new OlapUserDefinitionError(errorType, new Serializable[0]));

        if (ex instanceof OlapAuthenticationServiceException) {
            OlapAuthenticationServiceException contextual = (OlapAuthenticationServiceException) ex;

            List<String> contextualErrors = contextual.getErrors();
            // An empty error list, or any other exception type, still adds one UNEXPECTED_ERROR
            // that carries the exception itself. The list therefore always has at least two
            // entries.
            if (!contextualErrors.isEmpty()) {
                for (String contextualError : contextualErrors) {
                    allErrors.add(new OlapUserDefinitionError(OlapUserDefinitionErrorCode.UNEXPECTED_ERROR, new Serializable[]{contextualError}));
                }
            } else {
                allErrors.add(new OlapUserDefinitionError(OlapUserDefinitionErrorCode.UNEXPECTED_ERROR, new Serializable[]{ex}));
            }
        } else {
            allErrors.add(new OlapUserDefinitionError(OlapUserDefinitionErrorCode.UNEXPECTED_ERROR, new Serializable[]{ex}));
        }

        for (OlapContextualError error : allErrors) {
            // Messages are rendered with the logging Babylon service, not the request's, because
            // they go to the server log.
            OlapLoggers.AUTHENTICATION.warn("- " + error.asFullMessage(CdLoggingBabylonService.INSTANCE));
        }
        IcCubeRequestStatusManager statusManager = requestContext.getRequestStatusManager();
        // Recording the errors here is how the client sees them; the reply itself does not carry
        // them.
        statusManager.onRequestErrors(requestContext.getRequestClientUUID(), allErrors);

        return allErrors;
    }

    /**
     * The empty service is set on the application context, so the change affects the whole server
     * and not only this request.
     */
    protected void setupFallbackService(IcCubeGwtServerRequestContext requestContext) {
        IcCubeServerApplicationContext applicationContext = requestContext.getApplicationContext();

        applicationContext.setAuthenticationService(new IcCubeEmptyAuthenticationService());
    }
}
