/*
 * Loads role definitions from the resolved roles directory, applies them as application
 * permissions, then asks the permissions service to report dashboard and document permissions. A
 * loading failure, or definitions without a version, is fatal: it is logged, reported on the
 * request status and followed by setupOnStartupError. A contextual error while applying
 * permissions is non-fatal and goes to the base class's onApplyPermissionsException, after which
 * the reporting steps still run. When the handler returns, its reply is an empty info.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.roles.common;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinitions;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.gwt.base.shared.model.GwtEmptyInfo;
import rallemex.iccube.gwt.server.roles.OlapRoleDefinitionXmlBeanFileRepository;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.roles.common.GwtRoleSetUpApplicationPermissionsQuery;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GwtRoleSetUpApplicationPermissionsQueryHandler
		extends GwtRoleAbstractQueryHandler<GwtRoleSetUpApplicationPermissionsQuery, GwtEmptyInfo> {
	@Override
	protected AssertProcessor createAssertRequestAuthorizedProcessor() {
		// The check is empty, so this query skips the monitoring-roles permission test that the
		// base class applies.
		return new AssertProcessor<GwtRoleSetUpApplicationPermissionsQuery>() {
			public void assertRequestAuthorized(IcCubeServerRequestContext requestContext,
					GwtRoleSetUpApplicationPermissionsQuery request,
					OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
			}
		};
	}

	@Override
	protected GwtEmptyInfo doHandleImpl(IcCubeGwtServerRequestContext roleRequestContext,
			GwtRoleSetUpApplicationPermissionsQuery serverRequest) {

		OlapDirectoriesResolved directories = roleRequestContext.asRuntimeContext().getDirectoriesResolved();

		OlapRoleDefinitionXmlBeanFileRepository repository;
		OlapRoleDefinitions roleDefinitions = null;
		// A RuntimeException from resolving the directory, creating the repository or
		// unmarshalling is handled as fatal. It leaves roleDefinitions null, which skips every
		// later step.
		try {
			File rolesDirectory = directories.getRolesDirectory();
			// The absolute path is built only when info logging is on.
			if (OlapLoggers.AUTHORIZATION.isInfoEnabled()) {
				OlapLoggers.AUTHORIZATION.info("[auth] roles/permissions setup : " + rolesDirectory.getAbsolutePath());
			}

			repository = new OlapRoleDefinitionXmlBeanFileRepository(rolesDirectory);
			roleDefinitions = repository.unmarshallExistingRoleDefinitions();
		} catch (RuntimeException ex) {
			onApplyPermissionsFatalException(roleRequestContext, ex);
		}

		/*
		 * Role definitions without a version are in the old format, which is not migrated here.
		 */
		if (roleDefinitions != null) {
			Integer version = roleDefinitions.getVersion();
			// A null version marks the old format. The IOException is thrown and caught on the
			// spot only to hand an exception carrying this message to the fatal handler, and the
			// handler then returns without applying anything.
			if (version == null) {
				try {
					throw new IOException("roles: old format not migrated");
				} catch (IOException ex) {
					onApplyPermissionsFatalException(roleRequestContext, ex);
					return new GwtEmptyInfo();
				}
			}
		}

		if (roleDefinitions != null) {
			// Failures carrying contextual errors are reported as non-fatal; other exceptions from
			// the service propagate out of the handler.
			try {
				IOlapPermissionsService service = roleRequestContext.getRolePermissionsService();
				service.setupApplicationsPermissionsOnStartup(roleRequestContext.getRequestId(), roleDefinitions);
			} catch (OlapContextualBigException ex) {
				onApplyPermissionsException(roleRequestContext, ex);
			}
		}


		// Runs even when the setup above reported errors, as long as definitions were loaded.
		if (roleDefinitions != null) {
			IOlapPermissionsService service = roleRequestContext.getRolePermissionsService();
			service.reportDashboardsPermissionsOnStartup(roleRequestContext.getRequestId());
			service.reportDocsPermissionsOnStartup(roleRequestContext.getRequestId());
		}


		return new GwtEmptyInfo();
	}

	/**
	 * Logs the exception with its stack trace. It then reports a fatal setup error, plus an
	 * unexpected error holding ex.getMessage(), to the request status manager under the client
	 * UUID. Only after that does it call setupOnStartupError; the log announces a fallback to the
	 * administrator role only.
	 */
	private void onApplyPermissionsFatalException(IcCubeGwtServerRequestContext roleRequestContext, Exception ex) {
		OlapLoggers.AUTHORIZATION.error("[auth] roles/permissions setup error(s)");
		List<OlapContextualError> errors = new ArrayList<OlapContextualError>();
		errors.add(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.APPLICATIONS_PERMISSIONS_SETUP_FATAL_ERROR));
		OlapLoggers.AUTHORIZATION.error("[auth] unexpected exception ", ex);
		errors.add(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.UNEXPECTED_ERROR, ex.getMessage()));

		for (OlapContextualError error : errors) {
			OlapLoggers.AUTHORIZATION.error("- " + error.asFullMessage(CdLoggingBabylonService.INSTANCE));
		}
		OlapLoggers.AUTHORIZATION.error("");
		OlapLoggers.AUTHORIZATION.error("[auth] roles/permissions setup : fallback to administrator role only.");
		OlapLoggers.AUTHORIZATION.error("");

		IcCubeRequestStatusManager statusManager = roleRequestContext.getRequestStatusManager();
		statusManager.onRequestErrors(roleRequestContext.getRequestClientUUID(), errors);

		IOlapPermissionsService service = roleRequestContext.getRolePermissionsService();
		service.setupOnStartupError();
	}
}
