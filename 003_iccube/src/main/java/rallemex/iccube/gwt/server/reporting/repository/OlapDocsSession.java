/*
 * Wraps one repository Session for a docs request and ties it to the request context (user, roles,
 * temporary directory), the owning OlapDocsRepository and a PathHelper that computes the
 * well-known root paths. Most methods forward directly to the session or the context. The
 * getNodeRoot* methods resolve a helper path through the session and turn a RepositoryException
 * into an OlapDocsErrorException that carries REPORT_APP_NODE_NOT_FOUND and the path. Permission
 * lookups go back to the repository together with a companion OlapDocsSessionR that is built once
 * at construction.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepositorySetupHelper;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.PathHelper;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.server.repository.Session;
import rallemex.iccube.server.repository.fs.FileRepositoryTenantRootException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class OlapDocsSession {
	private final IOlapDocsRequestContext requestContext;

	private final OlapDocsRepository repository;

	private final PathHelper helper;

	private final Session session;

	/**
	 * Companion view of this session, created once and handed to the repository's permission
	 * checks in place of this object.
	 */
	private final OlapDocsSessionR asNoSave;

	public OlapDocsSession(
			IOlapDocsRequestContext requestContext,
			OlapDocsRepository repository,
			PathHelper helper,
			Session session
	) throws OlapDocsErrorException, RepositoryException {

		this.requestContext = requestContext;

		this.repository = repository;

		this.helper = helper;

		this.session = session;

		// Created only after the other fields are assigned, because it receives this object.
		this.asNoSave = new OlapDocsSessionR(this);

		if (OlapLoggers.DOC_REPOSITORY_SESSION.isDebugEnabled()) {
			// The identity hash of the wrapped session lets this creation line be matched with the
			// corresponding logout line in the debug log.
			OlapLoggers.DOC_REPOSITORY_SESSION.debug("[docs] session created : " + this.logInfo() + " (" + System.identityHashCode(this.session) + ")");
		}
	}

	/**
	 * Throws unless the request context overrides getTmpDirectory.
	 */
	public File getTmpDirectory() {
		return this.requestContext.getTmpDirectory();
	}

	public OlapDocsPermissions getLabelNodePermissions(Node node, @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
		// The repository decides the permissions from the no-save companion rather than from this
		// session; reportApp may be null.
		final OlapDocsPermissions perms = this.repository.getLabelNodePermissions(this.asNoSave, node, reportApp);

		return perms;
	}

	public OlapDocsPermissions getDocNodePermissions(Node node, @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
		final OlapDocsPermissions perms = this.repository.getDocNodePermissions(this.asNoSave, node, reportApp);

		return perms;
	}

	public boolean isWebDashboardsAutoInstall() {
		return this.requestContext.isWebDashboardsAutoInstall();
	}

	public OlapDocsEntityRepositoryType getDocsType() {
		return this.repository.getType();
	}

	public OlapPath[] getUsers() {
		// Returns the repository's shared array itself, so callers must not modify it.
		return OlapDocsRepository.NODE_USERS;
	}

	public String logInfo() {
		return this.getUserName();
	}

	public OlapDocsSessionR asNoSave() {
		return this.asNoSave;
	}

	public IOlapDocsRequestContext requestContext() {
		return this.requestContext;
	}

	public boolean isReadOnly() {
		return this.session.isReadOnly();
	}

	public boolean isAdministrator() {
		return this.requestContext.isAdministrator();
	}

	public boolean isDocAdministrator() {
		return this.requestContext.isDocAdministrator();
	}

	public boolean isAppCreator() {
		return this.requestContext.isAppCreator();
	}

	public String getUserName() {
		final OlapPrincipal user = this.requestContext.getUser();
		return user.getName();
	}

	@Nullable
	public String getUserTenantName() {
		final OlapPrincipal user = this.requestContext.getUser();
		final OlapTenant tenant = user.getTenant();
		// Null when the principal has no tenant.
		return tenant != null ? tenant.getName() : null;
	}

	public OlapPath NODE_ROOT_PATH(boolean forceGlobal) {
		// Each NODE_ROOT_* method forwards its arguments to the PathHelper unchanged; the helper
		// alone decides what forceGlobal does to the path.
		return this.helper.NODE_ROOT_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_PATH(boolean forceGlobal) {
		return this.helper.NODE_ROOT_IC3_REPORT_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_APP_PATH(boolean forceGlobal) {
		return this.helper.NODE_ROOT_IC3_REPORT_APP_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(boolean forceGlobal) {
		return this.helper.NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_APP_LOCAL_PATH(boolean forceGlobal) {
		return this.helper.NODE_ROOT_IC3_REPORT_APP_LOCAL_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_PATH(boolean forceGlobal) {
		return this.helper.NODE_ROOT_IC3_REPORT_GIZMOS_PATH(forceGlobal);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
		return this.helper.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(forceGlobal, type);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
		return this.helper.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(forceGlobal, type);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
		return this.helper.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(forceGlobal, type);
	}

	public OlapPath NODE_ROOT_IC3_REPORT_DATA_PATH() {
		return this.helper.NODE_ROOT_IC3_REPORT_DATA_PATH();
	}

	/**
	 * Unlike the other root getters, this one checks FileRepositoryTenantRootException first and
	 * maps it to TENANT_FILE_SYSTEM_ROOT_MISSING. Every other RepositoryException maps to
	 * REPORT_APP_NODE_NOT_FOUND with the root path in error form.
	 */
	public final Node getNodeRoot(boolean forceGlobal) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_PATH(forceGlobal);
		try {
			return this.session.getNode(path);
		} catch (FileRepositoryTenantRootException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.TENANT_FILE_SYSTEM_ROOT_MISSING);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	/**
	 * Any RepositoryException, including a missing node, becomes REPORT_APP_NODE_NOT_FOUND with
	 * the path in error form, and the original exception is kept as the cause.
	 */
	public Node getNodeRootReportApp(boolean forceGlobal) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_APP_PATH(forceGlobal);
		try {
			return this.session.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	public Node getNodeRootReportAppBackups(boolean forceGlobal) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(forceGlobal);
		try {
			return this.session.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	/**
	 * Goes through this class's getNode rather than calling the session directly; both end in
	 * session.getNode, so the behaviour is the same.
	 */
	public Node getNodeRootReportAppLocal(boolean forceGlobal) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_APP_LOCAL_PATH(forceGlobal);
		try {
			return this.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	/**
	 * The entity type, together with forceGlobal, selects the path through the helper; a lookup
	 * failure is reported like the other roots.
	 */
	public Node getNodeRootReportGizmosEntity(boolean forceGlobal, OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(forceGlobal, type);
		try {
			return this.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	public Node getNodeRootReportGizmosEntityShared(boolean forceGlobal, OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(forceGlobal, type);
		try {
			return this.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	public Node getNodeRootReportGizmosEntityUsers(boolean forceGlobal, OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(forceGlobal, type);
		try {
			return this.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	/**
	 * The data root takes no forceGlobal flag, so the helper yields a single path for it.
	 */
	public Node getNodeRootReportData() throws OlapDocsErrorException {
		final OlapPath path = this.NODE_ROOT_IC3_REPORT_DATA_PATH();
		try {
			return this.getNode(path);
		} catch (RepositoryException ex) {
			throw new OlapDocsErrorException(ex, OlapDocsErrorCode.REPORT_APP_NODE_NOT_FOUND, path.toErrorPath());
		}
	}

	/**
	 * The file is created by the session; the caller supplies the directory, for example from
	 * getTmpDirectory.
	 */
	public File createTmpFileForUpload(File tmpDirectory, String extension) throws IOException {
		return this.session.createTmpFileForUpload(tmpDirectory, extension);
	}

	public boolean nodeExists(OlapPath path) throws RepositoryException {
		return this.session.nodeExists(path);
	}

	public Node getNode(OlapPath path) throws RepositoryException {
		return this.session.getNode(path);
	}

	public Node getNodeByIdentifier(OlapPath uuid) throws RepositoryException {
		// A null identifier fails with PathNotFoundException before the session is asked; any
		// other value is looked up exactly like a path.
		if (uuid == null) {
			throw new PathNotFoundException("");
		}
		return this.session.getNode(uuid);
	}

	@Nullable
	public OlapDocsPermissions getPermissions(OlapPath absPath) throws RepositoryException {
		return this.session.getPermissions(absPath);
	}

	public void move(OlapPath from, OlapPath to) throws RepositoryException {
		this.session.move(from, to);
	}

	public void copy(OlapPath from, OlapPath to) throws RepositoryException {
		this.session.copy(from, to);
	}

	public void removeItem(OlapPath path) throws RepositoryException {
		this.session.removeItem(path);
	}

	@Nullable
	public OlapAttachment download(File tmpDirectory, OlapPath path, List<String> entries) throws RepositoryException, IOException {
		return this.session.download(tmpDirectory, path, entries);
	}

	public void commit() throws RepositoryException {
		this.session.commit();
	}

	public void forEachNode(Node root, Consumer<Node> consumer) throws RepositoryException {
		this.session.forEachNode(root, consumer);
	}

	public String getAllPermissions() throws RepositoryException {
		return this.session.getAllPermissions();
	}

	public void logout() {
		// The logging happens before logout so that the identity hash matches the one written at
		// creation.
		if (OlapLoggers.DOC_REPOSITORY_SESSION.isDebugEnabled()) {
			OlapLoggers.DOC_REPOSITORY_SESSION.debug("[docs] session logout : " + this.logInfo() + " (" + System.identityHashCode(this.session) + ")");
		}

		this.session.logout();
	}

	public void installWebDashboards(File zip, Predicate<String> filter, boolean backup) throws RepositoryException {
		// Always uses the non-global report-app path as the target and its non-global backups
		// path; filter and backup are passed to the session unchanged.
		final OlapPath app = this.NODE_ROOT_IC3_REPORT_APP_PATH(false);
		final OlapPath backups = this.NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(false);

		this.session.installWebDashboards(app, backups, zip, filter, backup);
	}

	public void installWebDashboardsFromBackup(String timestamp) throws RepositoryException {
		// Restores the backup named by timestamp into the same non-global app path, using the same
		// backups location as installWebDashboards.
		final OlapPath app = this.NODE_ROOT_IC3_REPORT_APP_PATH(false);
		final OlapPath backups = this.NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(false);

		this.session.installWebDashboardsFromBackup(app, backups, timestamp);
	}

	public Node<?> setupUserHomeFolder(OlapDocsGizmoEntityType type) {
		// Without a setup helper on the repository, this logs an error and returns null instead of
		// a home folder, so callers must handle a null result.
		final OlapDocsActualRepositorySetupHelper setupNodesHelper = this.repository.setupNodesHelper();
		if (setupNodesHelper != null) {
			return setupNodesHelper.setupUserHomeFolder(this, type);
		}

		OlapLoggers.DOC_REPOSITORY.error("[docs] missing setup-nodes-helper");

		return null;
	}
}
