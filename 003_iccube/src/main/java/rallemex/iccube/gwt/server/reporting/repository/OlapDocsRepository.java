/*
 * Stores labels (folder-like nodes) and docs as typed nodes in a node repository and exposes
 * browsing, create/update/delete, permission, upload/download, URL lookup and dashboards-app
 * version operations over them. The constructor builds the mime types and the label, doc and
 * web-reporting helpers, then asks a factory for the underlying repository. Almost every public
 * operation opens a session through createSession, delegates to a helper and logs the session out
 * in a finally block. Subclasses supply the repository type, the doc URL root and the per-node
 * permission rules. A shared shutdown flag and a lock on the class coordinate session creation
 * with shutdownNow.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.common.IOlapDefinitionRepository;
import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsError;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorRuntimeException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabelPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsDocHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsErrorHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsLabelHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsLabelTree;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsLabelTreeNode;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsWebReportingHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsZipHelper;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepositorySetupHelper;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.mdx.parser.ast.expression.authorization.MdxAuthorizationDocsPermsStatement;
import rallemex.iccube.mdx.parser.ast.expression.authorization.MdxAuthorizationInheritStatement;
import rallemex.iccube.mdx.parser.ast.expression.authorization.MdxDocsPermsExpression;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.NodeIterator;
import rallemex.iccube.server.repository.NodeType;
import rallemex.iccube.server.repository.PathHelper;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.Repository;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.server.repository.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * Concrete subclasses decide the repository type, the base URL for docs and how label and doc
 * permissions are computed. Everything else here is shared plumbing around sessions.
 */
public abstract class OlapDocsRepository implements IOlapDefinitionRepository {
    /**
     * Fixed node names that are used as path segments of the report area, its app, backup, gizmo
     * and data folders.
     */
    public final static OlapPathEntry NODE_IC3_REPORT_NAME_MF = OlapPathEntry.create("ic3-reporting");
    public final static OlapPathEntry NODE_IC3_REPORT_APP_NAME = OlapPathEntry.create("app");
    public final static OlapPathEntry NODE_IC3_REPORT_PLUGINS_NAME = OlapPathEntry.create("plugins");
    public final static OlapPathEntry NODE_IC3_REPORT_HELP_NAME = OlapPathEntry.create("help");
    public final static OlapPathEntry NODE_IC3_REPORT_DOC_NAME = OlapPathEntry.create("doc");
    public final static OlapPathEntry NODE_IC3_REPORT_APP_BACKUPS_NAME = OlapPathEntry.create("app-backups");
    public final static OlapPathEntry NODE_IC3_REPORT_APP_LOCAL_NAME = OlapPathEntry.create("app-local");
    public final static OlapPathEntry NODE_IC3_REPORT_GIZMOS_NAME = OlapPathEntry.create("gizmos");
    public final static OlapPathEntry NODE_IC3_REPORT_GIZMOS_APPLICATIONS_NAME_MF = OlapPathEntry.create("applications");
    public final static OlapPathEntry NODE_IC3_REPORT_GIZMOS_DASHBOARDS_NAME_MF = OlapPathEntry.create("dashboards");
    public final static OlapPathEntry NODE_IC3_REPORT_GIZMOS_GADGETS_NAME_MF = OlapPathEntry.create("gadgets");
    public final static OlapPathEntry NODE_IC3_REPORT_GIZMOS_QUERIES_NAME_MF = OlapPathEntry.create("queries");
    public final static OlapPathEntry NODE_IC3_REPORT_DATA_NAME = OlapPathEntry.create("data");
    public final static OlapPathEntry NODE_IC3_REPORT_DATA_SHARED_NAME = OlapPathEntry.create("shared");
    public final static OlapPathEntry NODE_IC3_REPORT_DATA_USERS_NAME = OlapPathEntry.create("users");
    /**
     * Built once when the class loads, with one users path per gizmo entity type. The PathHelper
     * is rooted at OlapPath.ROOT, so these paths are absolute and do not depend on any instance's
     * repository root.
     */
    public final static OlapPath[] NODE_USERS = createNodeUsers();
    /**
     * Primary node type names checked with isNodeType to tell a label node from a doc node. A node
     * of any other type is ignored by getEntity, retrieveEntity and saveOrUpdateEntityPermissions.
     */
    public final static String TYPE_LABEL = "report:Label";
    public final static String TYPE_DOC = "report:Doc";
    public static final String ROLE_EVERYBODY = "<everybody>";

    /**
     * Set to true once by shutdownNow and read by createSession under the class-wide lock, so no
     * new session is handed out after shutdown has been requested. It is protected so subclasses
     * can read it too.
     */
    protected final AtomicBoolean shutdown;
    private final OlapDocsMimeTypes mimeTypes;
    private final Repository repository;
    private final OlapDocsLabelHelper labelHelper;
    private final OlapDocsDocHelper docHelper;
    private final OlapDocsWebReportingHelper webReportingHelper;
    /**
     * May be null when no audit manager was supplied, and it is returned as it is.
     */
    @Nullable
    private final OlapDocsAuditManager auditManager;

    /**
     * The helpers receive this instance before the repository field is assigned. If the factory
     * fails, the object is never completed, because an unchecked OlapDocsErrorRuntimeException
     * escapes the constructor.
     */
    public OlapDocsRepository(
            @Nullable OlapDocsAuditManager auditManager,
            @Nullable IcCubeMimeTypesConfiguration mimeTypesConfiguration,
            OlapDocsRepositoryFactory factory) {
        this.shutdown = new AtomicBoolean(false);
        this.auditManager = auditManager;
        this.mimeTypes = new OlapDocsMimeTypes(mimeTypesConfiguration);
        OlapLoggers.DOC_REPOSITORY.info("[docs] repository init started ");
        this.labelHelper = new OlapDocsLabelHelper(this);
        this.docHelper = new OlapDocsDocHelper(this);
        this.webReportingHelper = new OlapDocsWebReportingHelper(this);
        try {
            // The factory receives the mime types already built above, so those must be created
            // before this call.
            this.repository = factory.create(this.mimeTypes);
        } catch (RepositoryException ex) {
            // When the repository exception carries a docs error, that error is kept so callers
            // see its specific code. Otherwise a generic setup message wraps the original
            // exception.
            OlapDocsError cause = OlapDocsErrorHelper.extractCause(ex);
            if (cause != null) {
                throw new OlapDocsErrorRuntimeException(ex, cause);
            }
            throw new OlapDocsErrorRuntimeException("Docs repository setup error (please consult your system administrator)", ex);
        }
        // Only reached after a successful setup, so the configuration log always describes a live
        // repository.
        this.repository.logConfiguration();
        OlapLoggers.DOC_REPOSITORY.info("[docs] repository init done ");
    }

    /**
     * Each call returns a new gizmos view for the given entity type, and all such views share this
     * repository and its sessions.
     */
    public OlapDocsGizmosRepository asGizmosRepository(OlapDocsGizmoEntityType entityType) {
        return new OlapDocsGizmosRepository(this, entityType);
    }

    /**
     * After the first call, later calls return at once. The flag is raised before the lock is
     * taken, so a createSession that enters the lock after this point sees it and refuses.
     */
    public void shutdownNow() {
        if (this.shutdown.get()) {
            return;
        }
        this.shutdown.set(true);
        OlapLoggers.GENERAL.info("[docs] shutdown requested");
        // Uses the same class-level lock as the login in createSession, so a login cannot overlap
        // the underlying repository shutdown. The lock is shared by every instance of the class.
        synchronized (OlapDocsRepository.class) {
            OlapLoggers.GENERAL.info("[docs] repository shutdown started");
            if (this.repository != null) {
                this.repository.shutdown();
            }
        }
        OlapLoggers.GENERAL.info("[docs] bye");
    }

    @Nullable
    public OlapDocsAuditManager getAuditManager() {
        return this.auditManager;
    }

    /**
     * Drives isWebRepository, isFileSystemRepository and the access restriction in getEntities.
     */
    public abstract OlapDocsEntityRepositoryType getType();

    public boolean isWebRepository() {
        return getType().isWeb();
    }

    public boolean isFileSystemRepository() {
        return getType().equals(OlapDocsEntityRepositoryType.FILE_SYSTEM);
    }

    public OlapDocsMimeTypes getMimeTypes() {
        return this.mimeTypes;
    }

    /**
     * Subclass rule for the permission a session has on a label node, or null. The bypass, when
     * not null, is a requested override such as the READ bypass used for report app paths.
     */
    @Nullable
    public abstract OlapDocsPermissions getLabelNodePermissions(
            OlapDocsSessionR session,
            Node node,
            @Nullable OlapDocsPermsBypass bypass)
            throws OlapDocsErrorException;

    /**
     * Same contract as the label variant, but for doc nodes.
     */
    @Nullable
    public abstract OlapDocsPermissions getDocNodePermissions(
            OlapDocsSessionR session,
            Node node,
            @Nullable OlapDocsPermsBypass bypass)
            throws OlapDocsErrorException;

    /**
     * For non-null input, this test and isIdUrl are complementary. For example, "/shared/a.html"
     * is a name URL and "/id/42" is an id URL, while null is neither. An empty string also counts
     * as a name URL here, which is why retrieveEntityByUrl rejects empty strings first.
     */
    public static boolean isNameUrl(String url) {
        return url != null && !url.startsWith("/id/");
    }

    public static boolean isIdUrl(String url) {
        return url != null && url.startsWith("/id/");
    }

    /**
     * Base path to which both name-style and id-style doc URLs are appended.
     */
    public abstract OlapPath getDocUrl();

    /**
     * Builds the URL from the doc's position under the session's root node. For example, with root
     * /r and doc /r/shared/a.html, the relative part shared/a.html is appended to getDocUrl() and
     * converted with toURL. Runtime failures, such as a doc that is not under the root, are turned
     * into the checked docs exception.
     */
    public String setupDocNameUrl(OlapDocsSessionR session, Node doc)
            throws OlapDocsErrorException {
        try {
            OlapPath rootPath = session.getNodeRoot(false).getPath();
            OlapPath docPath = doc.getPath();
            OlapPath path = docPath.relativeTo(rootPath);
            return getDocUrl().append(path).toURL();
        } catch (RuntimeException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Same computation as setupDocNameUrl, but it returns the path object instead of its URL
     * string.
     */
    public OlapPath setupDocNameUrlX(OlapDocsSessionR session, Node doc)
            throws OlapDocsErrorException {
        try {
            OlapPath rootPath = session.getNodeRoot(false).getPath();
            OlapPath docPath = doc.getPath();
            OlapPath path = docPath.relativeTo(rootPath);
            return getDocUrl().append(path);
        } catch (RuntimeException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Builds the URL from the node identifier under an "id" segment instead of from the node's
     * location in the tree.
     */
    public String setupDocIdUrl(Node doc)
            throws OlapDocsErrorException {
        try {
            return getDocUrl().append(OlapPathEntry.create("id")).append(doc.getIdentifier()).toURL();
        } catch (RuntimeException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * These three methods only forward to the mime type configuration created in the constructor.
     */
    public String getMimeTypeByExtension(String filename) {
        return this.mimeTypes.getMimeTypeByExtension(filename);
    }

    public boolean isTextualMimeType(String mimeType) {
        return this.mimeTypes.isTextual(mimeType);
    }

    public boolean isEditableMimeType(String mimeType) {
        return this.mimeTypes.isEditable(mimeType);
    }

    /**
     * The caller owns the returned session and must call logout on it, which every caller in this
     * class does in a finally block. The null and shutdown checks and the login all run under the
     * class lock. The PathHelper is created after the lock is released.
     */
    public OlapDocsSession createSession(IOlapDocsRequestContext requestContext, boolean readOnly)
            throws OlapDocsErrorException {
        try {
            Session session;
            synchronized (OlapDocsRepository.class) {
                if (this.repository == null) {
                    OlapLoggers.DOC_REPOSITORY.info("[docs] repository : create-session (missing repository)");
                    throw new OlapDocsErrorException(OlapDocsErrorCode.CANNOT_CREATE_SESSION, "Docs repository not setup (retry later)");
                }
                if (this.shutdown.get()) {
                    OlapLoggers.DOC_REPOSITORY.info("[docs] repository : create-session (shutdown)");
                    throw new OlapDocsErrorException(OlapDocsErrorCode.CANNOT_CREATE_SESSION, "Docs repository shutdown");
                }
                OlapPrincipal user = requestContext.getUser();
                String userName = user.getName();
                // The user name, the role name used for docs and the role's flat docs profile are
                // all passed to login, which lets the repository apply that user's doc permissions
                // to the session.
                String roleName = user.getRoleNameForDocs();
                OlapRoleFlatDocsProfile profile = requestContext.getUserDocsPermissions();
                session = this.repository.login(userName, roleName, readOnly, profile);
            }
            PathHelper helper = new PathHelper(this.repository.root());
            return new OlapDocsSession(requestContext, this, helper, session);
        } catch (RepositoryException ex) {
            // Only repository failures are mapped here, to CANNOT_CREATE_SESSION with the original
            // message. The docs exceptions thrown inside the lock pass through unchanged.
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.CANNOT_CREATE_SESSION, ex.getMessage());
        }
    }

    /**
     * Returns null by default, and subclasses may override it to provide a setup helper.
     */
    @Nullable
    protected OlapDocsActualRepositorySetupHelper setupNodesHelper() {
        return null;
    }

    /**
     * Uses a read-only session and wraps repository failures in the checked docs exception.
     */
    public String getAllPermissions(IOlapDocsRequestContext requestContext)
            throws OlapDocsErrorException {
        final OlapDocsSession session = createSession(requestContext, true);
        try {
            return session.getAllPermissions();
        } catch (RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        } finally {
            session.logout();
        }
    }

    /**
     * Changes are applied and committed only when the node is a label or a doc and the caller's
     * permission on it is exactly WRITE. A READ or null permission, or any other node type, leaves
     * the node unchanged without an error and without a commit.
     */
    public void saveOrUpdateEntityPermissions(IOlapDocsRequestContext requestContext, OlapPath absPath,
                                              @Nullable MdxDocsPermsExpression perms)
            throws OlapDocsErrorException {
        final OlapDocsSession session = createSession(requestContext, false);
        try {
            final Node node = session.getNode(absPath);
            final NodeType type = node.getPrimaryNodeType();
            // The permission check runs through a no-save view of the same session, while the
            // commit goes through the full session.
            final OlapDocsSessionR sessionR = session.asNoSave();
            if (type.isNodeType(TYPE_LABEL)) {
                OlapDocsPermissions nodePermissions = OlapDocsLabelHelper.getLabelNodePermissions(sessionR, node, null);
                if (nodePermissions == OlapDocsPermissions.WRITE) {
                    updatePermissions(node, perms);
                    session.commit();
                }
            } else if (type.isNodeType(TYPE_DOC)) {
                OlapDocsPermissions nodePermissions = OlapDocsDocHelper.getDocNodePermissions(sessionR, node, null);
                if (nodePermissions == OlapDocsPermissions.WRITE) {
                    updatePermissions(node, perms);
                    session.commit();
                }
            }
        } catch (RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        } finally {
            session.logout();
        }
    }

    /**
     * Turns the parsed permissions expression into the two arguments of updatePermissionsX. When
     * perms is null, both arguments are null. A missing inherit statement gives null instead of
     * false, so "not specified" stays distinct from "do not inherit".
     */
    private void updatePermissions(Node node, @Nullable MdxDocsPermsExpression perms)
            throws RepositoryException {
        MdxAuthorizationInheritStatement inherit = perms != null ? perms.isInherit() : null;
        Boolean applyInheritedPermissions = inherit != null ? inherit.isPlus() : null;
        List<MdxAuthorizationDocsPermsStatement> statements = perms != null ? perms.getStatements() : null;
        List<OlapDocsSharing> sharings = null;
        // An empty statement list also gives null sharings, never an empty list. For example, the
        // statements (sales, write) and (hr, read) become [sharing(sales, WRITE), sharing(hr,
        // READ)].
        if ((statements != null) && !statements.isEmpty()) {
            sharings = new ArrayList<OlapDocsSharing>();
            for (MdxAuthorizationDocsPermsStatement statement : statements) {
                sharings.add(new OlapDocsSharing(statement.getRoleName(), statement.isWrite() ? OlapDocsPermissions.WRITE : OlapDocsPermissions.READ));
            }
        }
        node.updatePermissionsX(applyInheritedPermissions, sharings);
    }

    /**
     * Collects the active version first, from the nested app/app node under the report app root,
     * then one entry per backup folder in iterator order. Each backup entry is labelled with the
     * folder's name as its timestamp.
     */
    public List<OlapDocsDashboardsVersion> getInstalledDashboardsVersions(IOlapDocsRequestContext requestContext) {
        List<OlapDocsDashboardsVersion> versions = new ArrayList<OlapDocsDashboardsVersion>();
        try {
            OlapDocsSession session = createSession(requestContext, true);
            try {
                try {
                    Node appC = session.getNodeRootReportApp(false);
                    Node app = appC.getNode(OlapPathEntry.create("app"));
                    // Failures are caught per step and only logged. A missing active app, a broken
                    // backup or an unreadable backup folder therefore yields a shorter list rather
                    // than an exception.
                    getInstalledDashboardsVersion(versions, session, app, true, null);
                } catch (OlapDocsErrorException | RepositoryException ex) {
                    OlapLoggers.DOC_REPOSITORY.warn("[docs] version error", ex);
                }
                try {
                    Node backups = session.getNodeRootReportAppBackups(false);
                    // The try-with-resources closes the child iterator. The IOException that close
                    // may raise is caught and logged below.
                    try (NodeIterator children = backups.getNodes()) {
                        while (children.hasNext()) {
                            Node child = children.nextNode();
                            try {
                                Node appC = child.getNode(OlapPathEntry.create("app"));
                                Node app = appC.getNode(OlapPathEntry.create("app"));
                                getInstalledDashboardsVersion(versions, session, app, false, child.getName().getName());
                            } catch (OlapDocsErrorException | RepositoryException ex) {
                                OlapLoggers.DOC_REPOSITORY.warn("[docs] version error", ex);
                            }
                        }
                    }
                } catch (OlapDocsErrorException | RepositoryException ex) {
                    OlapLoggers.DOC_REPOSITORY.warn("[docs] version error", ex);
                } catch (IOException ex) {
                    OlapLoggers.DOC_REPOSITORY.warn("[docs] version error", ex);
                }
                return versions;
            } finally {
                session.logout();
            }
        } catch (OlapDocsErrorException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the dashboards app. versions", ex);
            return Collections.emptyList();
        }
    }

    /**
     * Appends only when a version could actually be read, so the list never holds null entries.
     */
    private void getInstalledDashboardsVersion(List<OlapDocsDashboardsVersion> versions, OlapDocsSession session, Node app, boolean active,
                                               @Nullable String timestamp)
            throws OlapDocsErrorException {
        OlapDocsDashboardsVersion version = extractDashboardsVersion(session, app, active, timestamp);
        if (version != null) {
            versions.add(version);
        }
    }

    /**
     * Reads the app's index.html as a web doc and asks the web-reporting helper for the version
     * stored in it. It returns null when no version is found or when reading fails. The path is
     * computed before the try block so the error log can name the app that failed.
     */
    protected OlapDocsDashboardsVersion extractDashboardsVersion(OlapDocsSession session, Node appNode, boolean active, @Nullable String timestamp) {
        String path = appNode.getPath().toSimplePath();
        try {
            Node vNode = appNode.getNode(OlapPathEntry.create("index.html"));
            OlapDocsDoc doc = new OlapDocsDoc(OlapDocsEntityRepositoryType.WEB_DOCS);
            vNode.unmarshallDoc(doc, true);
            OlapRuntimeDashboardsVersion version = this.webReportingHelper.getDashboardVersion(doc);
            if (version == null) {
                return null;
            }
            return new OlapDocsDashboardsVersion(version, active, path, timestamp);
        } catch (OlapDocsErrorException | RepositoryException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the reporting app. version of [" + path + "]", ex);
            return null;
        }
    }

    /**
     * Returns the shared and per-user dashboard folder paths as simple path strings. When the
     * session cannot be opened, it logs the failure and returns null.
     */
    public OlapDocsDashboardsInfo getDashboardsInfo(IOlapDocsRequestContext requestContext) {
        try {
            OlapDocsSession session = createSession(requestContext, true);
            try {
                OlapPath sharedReports = session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(false, OlapDocsGizmoEntityType.DASHBOARD);
                OlapPath userReports = session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(false, OlapDocsGizmoEntityType.DASHBOARD);
                return new OlapDocsDashboardsInfo(sharedReports.toSimplePath(), userReports.toSimplePath());
            } finally {
                session.logout();
            }
        } catch (OlapDocsErrorException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the dashboards app. info", ex);
            return null;
        }
    }

    /**
     * Same lookup as the first step of getInstalledDashboardsVersions, restricted to the active
     * app. Any failure is logged and gives null.
     */
    @Nullable
    public OlapDocsDashboardsVersion getInstalledDashboardsVersion(IOlapDocsRequestContext requestContext) {
        try {
            OlapDocsSession session = createSession(requestContext, true);
            try {
                Node appC = session.getNodeRootReportApp(false);
                Node app = appC.getNode(OlapPathEntry.create("app"));
                return extractDashboardsVersion(session, app, true, null);
            } finally {
                session.logout();
            }
        } catch (OlapDocsErrorException | RepositoryException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the dashboards app. version", ex);
            return null;
        }
    }

    /**
     * In a file-system repository, callers that are neither administrators nor doc administrators
     * get an empty list. For everyone else the result holds the root labels found at absPath,
     * sorted by caption, followed by the docs, also sorted by caption. Labels and docs are sorted
     * separately, so every label comes before every doc.
     */
    public List<OlapDocsEntity> getEntities(IOlapDocsRequestContext requestContext, OlapPath absPath)
            throws OlapDocsErrorException {
        List<OlapDocsEntity> entities = new ArrayList<OlapDocsEntity>();
        if (isFileSystemRepository() && !requestContext.isAdministrator() && !requestContext.isDocAdministrator()) {
            return entities;
        }
        // getAllLabels and getDocs below each open and close their own read-only session.
        List<OlapDocsLabelTreeNode> labels = getAllLabels(requestContext, absPath).getRoots();
        for (OlapDocsLabelTreeNode label : labels) {
            entities.add(label.getLabel());
        }
        Collections.sort(entities, Comparator.comparing(OlapDocsEntity::getCaption));
        final OlapDocsLabelPath labelPath;
        // An empty path means the top level, which is expressed to the doc helper as a null label
        // path.
        if (!absPath.isEmpty()) {
            labelPath = new OlapDocsLabelPath(absPath);
        } else {
            labelPath = null;
        }
        final List<OlapDocsDoc> docs = getDocs(requestContext, labelPath);
        Collections.sort(docs, Comparator.comparing(OlapDocsEntity::getCaption));
        entities.addAll(docs);
        return entities;
    }

    /**
     * Returns null when the path does not exist, when the node is neither a label nor a doc, or
     * when the caller has no permission on it. Only other repository failures are thrown.
     */
    @Nullable
    public OlapDocsEntity getEntity(IOlapDocsRequestContext requestContext, OlapPath absPath, boolean withFileData)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            final Node node = session.getNode(absPath);
            final NodeType type = node.getPrimaryNodeType();
            final OlapDocsSessionR sessionR = session.asNoSave();
            if (type.isNodeType(TYPE_LABEL)) {
                OlapDocsPermissions nodePermissions = OlapDocsLabelHelper.getLabelNodePermissions(sessionR, node, null);
                if (nodePermissions != null) {
                    return unmarshallLabel(sessionR, node, nodePermissions);
                }
            } else if (type.isNodeType(TYPE_DOC)) {
                OlapDocsPermissions nodePermissions = OlapDocsDocHelper.getDocNodePermissions(sessionR, node, null);
                if (nodePermissions != null) {
                    // The parent node is handed to the doc helper together with the doc. The
                    // withFileData flag decides whether the file content is included.
                    Node parentNode = node.getParentX();
                    return unmarshallDoc(sessionR, parentNode, node, nodePermissions, null, withFileData);
                }
            }
        } catch (PathNotFoundException ex) {
        } catch (RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        } finally {
            session.logout();
        }
        return null;
    }

    /**
     * Read-only session, with the label helper working on a no-save view.
     */
    public OlapDocsLabelTree getAllLabels(IOlapDocsRequestContext requestContext, OlapPath absPath)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return this.labelHelper.getAllLabels(session.asNoSave(), absPath);
        } finally {
            session.logout();
        }
    }

    public OlapDocsLabelTree getAllLabelTree__(IOlapDocsRequestContext requestContext)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return this.labelHelper.getAllLabelTree__(session.asNoSave());
        } finally {
            session.logout();
        }
    }

    /**
     * This and the other mutating wrappers below open a writable session, delegate to a helper and
     * log the session out even when the helper throws.
     */
    public void addLabel(IOlapDocsRequestContext requestContext, OlapPath path, String name)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.labelHelper.addLabel(session, path, name);
        } finally {
            session.logout();
        }
    }

    public void insertLabel(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath parentLabelPath, OlapDocsLabel label)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.labelHelper.insertLabel(session, parentLabelPath, label);
        } finally {
            session.logout();
        }
    }

    public void updateLabel(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath, OlapDocsLabel label)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.labelHelper.updateLabel(session, labelPath, label);
        } finally {
            session.logout();
        }
    }

    public boolean renameEntity(IOlapDocsRequestContext requestContext, OlapPath absPath, String nameFrom, String nameTo)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return OlapDocsLabelHelper.renameEntity(session, absPath, nameFrom, nameTo);
        } finally {
            session.logout();
        }
    }

    @Nullable
    public OlapPath moveEntities(IOlapDocsRequestContext requestContext, OlapPath absPath, List<String> names, OlapPath absPathTO)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return OlapDocsLabelHelper.moveEntities(session, absPath, names, absPathTO);
        } finally {
            session.logout();
        }
    }

    public boolean deleteEntities(IOlapDocsRequestContext requestContext, OlapPath absPath, List<String> names)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return OlapDocsLabelHelper.deleteEntities(session, absPath, names);
        } finally {
            session.logout();
        }
    }

    public void deleteLabel(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            OlapDocsLabelHelper.deleteLabel(session, labelPath);
        } finally {
            session.logout();
        }
    }

    public List<OlapDocsLabel> getInheritedLabelSharings(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return this.labelHelper.getInheritedLabelSharings(session.asNoSave(), labelPath);
        } finally {
            session.logout();
        }
    }

    public void updateLabelSharings(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath, List<OlapDocsSharing> sharings)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            OlapDocsLabelHelper.updateLabelSharings(session, labelPath, sharings);
        } finally {
            session.logout();
        }
    }

    /**
     * Opens a writable session of its own. The next overload instead works on a session the caller
     * already holds.
     */
    public OlapDocsLabel getOrCreateLabel(IOlapDocsRequestContext requestContext, @Nullable OlapPath anchorLabelUuid, OlapPath labelPathAsZipPath)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return this.labelHelper.getOrCreateLabel(session, anchorLabelUuid, labelPathAsZipPath);
        } finally {
            session.logout();
        }
    }

    /**
     * Lets a caller that already holds a session reuse it instead of opening another, as the
     * helpers do for multi-step work.
     */
    public OlapDocsLabel getOrCreateLabel(OlapDocsSessionR session, @Nullable OlapPath anchorLabelUuid, OlapPath labelPathAsZipPath)
            throws OlapDocsErrorException {
        return this.labelHelper.getOrCreateLabel(session, anchorLabelUuid, labelPathAsZipPath);
    }

    public OlapDocsLabel unmarshallLabel(OlapDocsSessionR session, Node node, @Nullable OlapDocsPermissions nodePermissions)
    throws OlapDocsErrorException {
        return this.labelHelper.unmarshallLabel(session, node, nodePermissions);
    }

    /**
     * Opens its own writable session. The doc helper receives null for its second argument, in the
     * same way as the session-taking overload below.
     */
    public Node importDoc(IOlapDocsRequestContext requestContext, boolean overwrite, OlapPath labelUuid, OlapDocsDoc doc, InputStream uploadedFile)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return this.docHelper.importDoc(session, null, overwrite, labelUuid, doc, uploadedFile);
        } finally {
            session.logout();
        }
    }

    public Node importDoc(OlapDocsSessionR session, boolean overwrite, OlapPath labelUuid, OlapDocsDoc doc, InputStream uploadedFile)
            throws OlapDocsErrorException {
        return this.docHelper.importDoc(session, null, overwrite, labelUuid, doc, uploadedFile);
    }

    public void updateDoc(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath, OlapDocsDoc doc)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.docHelper.updateDoc(session, labelPath, doc);
        } finally {
            session.logout();
        }
    }

    public void updateFileContent(IOlapDocsRequestContext requestContext, OlapPath path, String content)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.docHelper.updateFileContent(session, path, content);
        } finally {
            session.logout();
        }
    }

    public String updateDocFile(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath, String docName, OlapPath uuid, String content)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            return this.docHelper.updateDocFile(session, labelPath, docName, uuid, content);
        } finally {
            session.logout();
        }
    }

    public void deleteDoc(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath, String docName, OlapPath uuid)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, false);
        try {
            this.docHelper.deleteDoc(session, labelPath, docName, uuid);
        } finally {
            session.logout();
        }
    }

    public List<OlapDocsDoc> getDocs(IOlapDocsRequestContext requestContext, @Nullable OlapDocsLabelPath labelPath)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return this.docHelper.getDocs(session.asNoSave(), labelPath);
        } finally {
            session.logout();
        }
    }

    /**
     * Convenience overload that passes a null parent node to the full version.
     */
    public OlapDocsDoc unmarshallDoc(OlapDocsSessionR session, Node node, @Nullable OlapDocsPermissions nodePermissions,
                                     @Nullable OlapDocsLabelPath labelPath, boolean withFileData)
            throws OlapDocsErrorException {
        return unmarshallDoc(session, null, node, nodePermissions, labelPath, withFileData);
    }

    public OlapDocsDoc unmarshallDoc(OlapDocsSessionR session, @Nullable Node parentNode, Node node, @Nullable OlapDocsPermissions nodePermissions,
                                     @Nullable OlapDocsLabelPath labelPath, boolean withFileData)
            throws OlapDocsErrorException {
        return this.docHelper.unmarshallDoc(session, parentNode, node, nodePermissions, labelPath, withFileData);
    }

    /**
     * Opens a read-only session and resolves the URL through a no-save view.
     */
    @Nullable
    public OlapDocsEntity retrieveEntityByUrl(IOlapDocsRequestContext requestContext, String url)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return retrieveEntityByUrl(session.asNoSave(), url);
        } finally {
            session.logout();
        }
    }

    @Nullable
    public OlapDocsEntity retrieveEntityByUrl(OlapDocsSessionR session, String url)
            throws OlapDocsErrorException {
        // Null or empty URLs resolve to nothing. Any other string is dispatched by its "/id/"
        // prefix, either by id or by name.
        if ((url == null) || url.isEmpty()) {
            return null;
        }
        if (isNameUrl(url)) {
            return retrieveEntityByNameUrl(session, url);
        } else if (isIdUrl(url)) {
            return retrieveEntityByIdUrl(session, url);
        } else {
            return null;
        }
    }

    /**
     * Name URLs are resolved relative to the session root. Paths of the report applications are
     * rewritten to the layout where the dashboards app lives under an extra app folder, and they
     * are read with a READ permission bypass.
     */
    @Nullable
    private OlapDocsEntity retrieveEntityByNameUrl(OlapDocsSessionR session, String url)
            throws OlapDocsErrorException {
        {
            boolean isVizReportAppOrAppLocal = url.startsWith("/ic3-report/app-local") || url.startsWith("ic3-report/app-local")
                    || url.startsWith("/ic3-report/app") || url.startsWith("ic3-report/app") ||
                    false;
            // Any URL under app-local also starts with the app prefix, so isDashboardReportApp is
            // true for it as well. The following check therefore has to exclude app-local
            // explicitly before any rewriting.
            boolean isDashboardReportApp = url.startsWith("/ic3-reporting/app") || url.startsWith("ic3-reporting/app")
                    || url.startsWith("/ic3-reporting/plugins") || url.startsWith("ic3-reporting/plugins")
                    || url.startsWith("/ic3-reporting/doc") || url.startsWith("ic3-reporting/doc")
                    || url.startsWith("/ic3-reporting/help") || url.startsWith("ic3-reporting/help");
            boolean isDashboardReportAppLocal = url.startsWith("/ic3-reporting/app-local") || url.startsWith("ic3-reporting/app-local");
            boolean isDashboardReportAppOrAppLocal = isDashboardReportApp || isDashboardReportAppLocal;

            if (isDashboardReportApp && !isDashboardReportAppLocal) {
                // Examples: "/ic3-reporting/app/x.js" becomes "/ic3-reporting/app/app/x.js", and a
                // URL that already starts with app/app is left as it is.
                // "/ic3-reporting/plugins/p.js" becomes "/ic3-reporting/app/plugins/p.js", and doc
                // and help are moved under app in the same way.
                if (url.startsWith("/ic3-reporting/app") || url.startsWith("ic3-reporting/app")) {
                    if (!(url.startsWith("/ic3-reporting/app/app") || url.startsWith("ic3-reporting/app/app"))) {
                        url = url.replace("ic3-reporting/app", "ic3-reporting/app/app");
                    }
                } else if (url.startsWith("/ic3-reporting/plugins") || url.startsWith("ic3-reporting/plugins")) {
                    url = url.replace("ic3-reporting/plugins", "ic3-reporting/app/plugins");
                } else if (url.startsWith("/ic3-reporting/doc") || url.startsWith("ic3-reporting/doc")) {
                    url = url.replace("ic3-reporting/doc", "ic3-reporting/app/doc");
                } else if (url.startsWith("/ic3-reporting/help") || url.startsWith("ic3-reporting/help")) {
                    url = url.replace("ic3-reporting/help", "ic3-reporting/app/help");
                }
            }

            boolean isReportAppOrAppLocal = isDashboardReportAppOrAppLocal || isVizReportAppOrAppLocal;
            OlapPath rootPath = session.NODE_ROOT_PATH(false);
            OlapPath relPath = OlapPath.createFromUrl(url);
            OlapPath path = rootPath.append(relPath);
            // Both the older report app prefixes and the dashboards prefixes get a READ bypass, so
            // that app files can be read whatever the user's doc permissions are. Every other name
            // URL gets no bypass.
            OlapDocsPermsBypass bypass = isReportAppOrAppLocal ? OlapDocsPermsBypass.READ : null;
            OlapDocsEntity entity = retrieveEntity(session, path, bypass);
            // For dashboards app entities, a non-null tenant name on the session marks the entity
            // for cache busting by that tenant.
            if ((entity != null) && isDashboardReportAppOrAppLocal) {
                String tenant = session.getUserTenantName();
                boolean appFromTenantFolder = true;
                if (tenant != null) {
                    entity.setRequireTenantCacheBusting(tenant);
                }
            }
            return entity;
        }
    }

    /**
     * Strips the "/id/" prefix and resolves what remains as a path. For example, "/id/abc" becomes
     * "abc". Unlike name URLs, no root path is prepended and no bypass is applied.
     */
    @Nullable
    private OlapDocsEntity retrieveEntityByIdUrl(OlapDocsSessionR session, String url)
            throws OlapDocsErrorException {
        final String id = url.substring("/id/".length());
        return retrieveEntityById(session, id);
    }

    @Nullable
    private OlapDocsEntity retrieveEntityById(OlapDocsSessionR session, String id)
            throws OlapDocsErrorException {
        return retrieveEntity(session, OlapPath.createFromUrl(id), null);
    }

    /**
     * Shares its logic with getEntity, but it works on a caller's session, passes the bypass on to
     * the permission checks, and always loads docs with their file data and without a parent node.
     * The pub flag only affects the debug log.
     */
    @Nullable
    private OlapDocsEntity retrieveEntity(OlapDocsSessionR session, OlapPath path, OlapDocsPermsBypass reportApp)
            throws OlapDocsErrorException {
        final boolean pub = (reportApp != null);
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] GET (pub:" + pub + ") " + path);
        }
        try {
            final Node node = session.getNode(path);
            final NodeType type = node.getPrimaryNodeType();
            if (type.isNodeType(TYPE_LABEL)) {
                OlapDocsPermissions nodePermissions = OlapDocsLabelHelper.getLabelNodePermissions(session, node, reportApp);
                if (nodePermissions != null) {
                    return unmarshallLabel(session, node, nodePermissions);
                }
            } else if (type.isNodeType(TYPE_DOC)) {
                OlapDocsPermissions nodePermissions = OlapDocsDocHelper.getDocNodePermissions(session, node, reportApp);
                if (nodePermissions != null) {
                    return unmarshallDoc(session, node, nodePermissions, null, true);
                }
            }
        } catch (PathNotFoundException ex) {
        } catch (RepositoryException ex) {
            throw new OlapDocsErrorException(ex);
        }
        return null;
    }

    /**
     * Writes the archive into the request's temporary directory. IO and repository failures are
     * logged and rethrown with the DOWNLOAD_ERROR code.
     */
    @Nullable
    public OlapAttachment download(IOlapDocsRequestContext requestContext, OlapPath path, List<String> entries)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            OlapDocsSessionR sessionR = session.asNoSave();
            File tmp = requestContext.getTmpDirectory();
            return sessionR.download(tmp, path, entries);
        } catch (IOException | RepositoryException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] download error", ex);
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOWNLOAD_ERROR, ex.getMessage());
        } finally {
            session.logout();
        }
    }

    public void upload(IOlapDocsRequestContext requestContext, File tmpDirectory, OlapPath path,
                       InputStream in, String fileName, boolean overwrite, boolean expandZIP)
            throws OlapDocsErrorException {
        // The archive is expanded only when expandZIP is set and the name ends in ".zip" in any
        // letter case, so "Data.ZIP" qualifies. With expandZIP off, "a.zip" is stored as a single
        // doc named a.zip. The temporary directory is used only on the ZIP path.
        if (expandZIP && fileName.toLowerCase().endsWith(".zip")) {
            importZipFile(requestContext, tmpDirectory, overwrite, path, fileName, in);
        } else {
            OlapDocsDoc doc = OlapDocsDocHelper.createDoc(this, OlapPathEntry.create(fileName));
            importDoc(requestContext, overwrite, path, doc, in);
        }
    }

    /**
     * The whole archive is imported within one writable session. IO and repository failures are
     * logged and rethrown with the ZIP_IMPORT_ERROR code.
     */
    private void importZipFile(IOlapDocsRequestContext repReqCtxt,
                               File tmpDirectory, boolean overwrite, OlapPath labelUuid, String file,
                               InputStream uploadedFile)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(repReqCtxt, false);
        try {
            OlapDocsZipHelper.importZipFile(this, session, tmpDirectory, overwrite, labelUuid, file, uploadedFile);
        } catch (RepositoryException | IOException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] import ZIP file", ex);
            throw new OlapDocsErrorException(ex, OlapDocsErrorCode.ZIP_IMPORT_ERROR, ex.getMessage());
        } finally {
            session.logout();
        }
    }

    /**
     * Read-only session. The dev and help flags go straight to the web-reporting helper.
     */
    @Nullable
    public List<String> getReportHtmlTemplateMF(IOlapDocsRequestContext requestContext, boolean dev, boolean help)
            throws OlapDocsErrorException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return this.webReportingHelper.getReportHtmlTemplateMF(session.asNoSave(), dev, help);
        } finally {
            session.logout();
        }
    }

    /**
     * Failure to open the session is logged and turns into a null result instead of an exception.
     */
    @Nullable
    public OlapRuntimeDashboardsVersion getDashboardsVersion(IOlapDocsRequestContext requestContext) {
        try {
            OlapDocsSession session = createSession(requestContext, true);
            try {
                return this.webReportingHelper.getDashboardsVersion(session.asNoSave());
            } finally {
                session.logout();
            }
        } catch (OlapDocsErrorException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the Web Dashboards version", ex);
            return null;
        }
    }

    /**
     * Blank input, or a value that OlapPath.createFromUUID cannot turn into a path, returns null
     * before any session is opened.
     */
    @Nullable
    public String asPathFromReportRootData(IOlapDocsRequestContext requestContext, @Nullable String reportUUID)
            throws OlapDocsErrorException {
        if (CdStringUtils.isNullOrBlank(reportUUID)) {
            return null;
        }
        OlapPath pathUUID = OlapPath.createFromUUID(reportUUID);
        if (pathUUID == null) {
            return null;
        }
        OlapDocsSession session = createSession(requestContext, true);
        try {
            return OlapDocsWebReportingHelper.asPathFromReportRootData(session.asNoSave(), pathUUID);
        } finally {
            session.logout();
        }
    }

    /**
     * Looks the node up by its identifier and uses the two-argument permission helper. Repository
     * failures, including an unknown identifier, propagate unwrapped as RepositoryException.
     */
    @Nullable
    public OlapDocsPermissions getLabelNodePermissions__(IOlapDocsRequestContext requestContext, String uuid)
            throws OlapDocsErrorException, RepositoryException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            Node node = session.getNodeByIdentifier(OlapPath.createFromUUID(uuid));
            return OlapDocsLabelHelper.getLabelNodePermissions(session.asNoSave(), node);
        } finally {
            session.logout();
        }
    }

    /**
     * Same as the label variant, but the permission is computed with the doc helper.
     */
    @Nullable
    public OlapDocsPermissions getDocNodePermissions__(IOlapDocsRequestContext requestContext, String uuid)
            throws OlapDocsErrorException, RepositoryException {
        OlapDocsSession session = createSession(requestContext, true);
        try {
            Node node = session.getNodeByIdentifier(OlapPath.createFromUUID(uuid));
            return OlapDocsDocHelper.getDocNodePermissions(session.asNoSave(), node);
        } finally {
            session.logout();
        }
    }

    /**
     * The checks run in order: shared first, then the caller's own folder (only when forceMyDrive
     * is set), then any users path. For user bob, "/shared/a" becomes "shared:/a". "/users/bob/x"
     * becomes "myDrive:/x" with forceMyDrive set and "users:/bob/x" without it. Any other path is
     * returned unchanged.
     */
    public String toLogicalSimplePath(IOlapDocsRequestContext repositoryContext, boolean forceMyDrive, String path) {
        if (path.startsWith("/shared")) {
            return "shared:" + path.substring("/shared".length());
        }
        if (forceMyDrive && path.startsWith("/users/" + repositoryContext.getUserName())) {
            return "myDrive:" + path.substring(("/users/" + repositoryContext.getUserName()).length());
        }
        if (path.startsWith("/users")) {
            return "users:" + path.substring("/users".length());
        }
        return path;
    }

    /**
     * Reverses the logical prefixes. For user bob, "myDrive:/x" becomes "/users/bob/x",
     * "shared:/a" becomes "/shared/a" and "users:/bob/x" becomes "/users/bob/x". A string without
     * a known prefix is parsed as a simple path as it is.
     */
    @Nullable
    public OlapPath fromLogicalSimplePath(IOlapDocsRequestContext repositoryContext, String path) {
        if (path.startsWith("shared:")) {
            return OlapPath.createFromSimplePath(path.replace("shared:", "/shared"));
        }
        if (path.startsWith("myDrive:")) {
            return OlapPath.createFromSimplePath(path.replace("myDrive:", "/users/" + repositoryContext.getUserName()));
        }
        if (path.startsWith("users:")) {
            return OlapPath.createFromSimplePath(path.replace("users:", "/users"));
        }
        return OlapPath.createFromSimplePath(path);
    }

    /**
     * These three tests only check the logical prefix of the string and do not consult the request
     * context.
     */
    public boolean isLogicalSharedSimplePath(IOlapDocsRequestContext repositoryContext, String path) {
        return path.startsWith("shared:");
    }

    public boolean isLogicalMyDriveSimplePath(IOlapDocsRequestContext repositoryContext, String path) {
        return path.startsWith("myDrive:");
    }

    public boolean isLogicalUsersSimplePath(IOlapDocsRequestContext repositoryContext, String path) {
        return path.startsWith("users:");
    }

    /**
     * Iterates over every gizmo entity type in declaration order, so NODE_USERS holds one entry
     * per type in that same order.
     */
    private static OlapPath[] createNodeUsers() {
        List<OlapPath> users = new ArrayList<OlapPath>();
        PathHelper pathHelper = new PathHelper(OlapPath.ROOT);
        for (OlapDocsGizmoEntityType gizmo : OlapDocsGizmoEntityType.values()) {
            users.add(pathHelper.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(false, gizmo));
        }
        return users.toArray(new OlapPath[0]);
    }
}
