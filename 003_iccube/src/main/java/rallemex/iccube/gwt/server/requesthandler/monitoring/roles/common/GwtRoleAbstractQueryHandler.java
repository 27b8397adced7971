/*
 * Common base for role-monitoring request handlers. It gates each request on the monitoring-roles
 * permission and routes handling through doHandleImpl, which subclasses implement. A role
 * definition error raised while handling becomes an expected server exception that carries a
 * validation model for the client. Role exceptions already in client form pass through unchanged.
 * It also offers onApplyPermissionsException, which logs and reports non-fatal permission setup
 * errors without throwing.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.roles.common;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.exception.CdError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorException;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationResult;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common.GwtRoleAbstractQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.roles.RoleExpectedServerException;
import rallemex.iccube.gwt.shared.portlets.monitoring.exceptions.roles.RoleValidationExpectedServerException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.error.IcCubeServerExpectedError;
import rallemex.iccube.server.error.IcCubeServerExpectedErrorCode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GwtRoleAbstractQueryHandler<REQUEST extends GwtRoleAbstractQuery<REPLY>, REPLY extends GwtInfo>
		extends GwtAbstractQueryHandler<REQUEST, REPLY> {
	@Override
	protected AssertProcessor createAssertRequestAuthorizedProcessor() {
		return new AssertProcessor<REQUEST>() {
			@Override
			public void assertRequestAuthorized(IcCubeServerRequestContext requestContext,
					REQUEST request,
					OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
				// Default check: throws OlapRoleAuthorizationException unless monitoring of roles
				// is enabled; subclasses may override this processor.
				permissions.assertMonitoringRolesEnabled();
			}
		};
	}

	@Override
	protected final REPLY handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, REQUEST serverRequest) {
		// Declared final so every subclass goes through the exception translation in
		// safeHandleImpl; subclass logic belongs in doHandleImpl.
		return safeHandleImpl(icCubeServerRequestContext, serverRequest);
	}

	private REPLY safeHandleImpl(IcCubeGwtServerRequestContext roleRequestContext, REQUEST serverRequest) {
		// Only these two exception types are handled here; anything else thrown by doHandleImpl
		// propagates unchanged.
		try {
			return unsafeHandleImpl(roleRequestContext, serverRequest);
		} catch (RoleExpectedServerException ex) {
			// rethrow
			throw ex;
		} catch (OlapRoleDefinitionErrorException ex) {
			// The single definition error is wrapped in a one-element list to build the validation
			// model sent back with the exception.
			GwtValidationResult validationErrors = setupValidationModel(roleRequestContext, Arrays.asList(ex.getError()));

			OlapBabylonService babylon = roleRequestContext.getBabylonService();
			// The error's code text and its message, translated with the request's babylon
			// service, become the exception's two strings; the original exception is kept as its
			// cause.
			CdError error = new IcCubeServerExpectedError(IcCubeServerExpectedErrorCode.ROLE_VALIDATION_ERRORS);
			throw new RoleValidationExpectedServerException(ex,
					validationErrors,
					error.toString(),
					error.asMessage(babylon));
		}
	}

	private REPLY unsafeHandleImpl(IcCubeGwtServerRequestContext roleRequestContext, REQUEST serverRequest) {
		REPLY result = doHandleImpl(roleRequestContext, serverRequest);
		return result;
	}

	/**
	 * Does the actual work and may throw OlapRoleDefinitionErrorException to report an invalid
	 * role definition to the client.
	 */
	protected abstract REPLY doHandleImpl(IcCubeGwtServerRequestContext roleRequestContext, REQUEST serverRequest);

	/**
	 * Handles recoverable setup failures. It logs a generic setup error followed by each
	 * contextual error, then hands the same list to the request status manager under the client
	 * UUID. It returns normally, so the caller can carry on.
	 */
	protected void onApplyPermissionsException(IcCubeGwtServerRequestContext roleRequestContext, OlapContextualBigException contextual) {
		OlapLoggers.AUTHORIZATION.error("[auth] roles/permissions setup error(s)");
		List<OlapContextualError> errors = new ArrayList<OlapContextualError>();
		// The generic setup error always comes first, ahead of the specific errors taken from the
		// exception.
		errors.add(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.APPLICATIONS_PERMISSIONS_SETUP_ERROR));

		for (OlapContextualError error : contextual.getErrors()) {
			errors.add(error);
		}

		for (OlapContextualError error : errors) {
			// Each message is rendered through the logging babylon service rather than the
			// request's service.
			OlapLoggers.AUTHORIZATION.error("- " + error.asFullMessage(CdLoggingBabylonService.INSTANCE));
		}
		OlapLoggers.AUTHORIZATION.error("");
		OlapLoggers.AUTHORIZATION.error("[auth] roles/permissions Setup : several roles might be disabled.");
		OlapLoggers.AUTHORIZATION.error("");

		IcCubeRequestStatusManager statusManager = roleRequestContext.getRequestStatusManager();
		statusManager.onRequestErrors(roleRequestContext.getRequestClientUUID(), errors);
	}

}
