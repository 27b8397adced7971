/*
 * Wraps an OlapDocsSession and forwards each call to it, so callers get permissions, user details,
 * repository root nodes, node lookups and downloads through this one object. It keeps no state
 * besides the session and adds no logic. Results, nulls and exceptions come straight from the
 * session. The only change to arguments is in the three gizmo root lookups, which fix the
 * session's first argument to false.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsSessionR {
    /**
     * Set once by the constructor and never replaced, so every method reads through the same
     * session.
     */
    private final OlapDocsSession session;

    public OlapDocsSessionR(OlapDocsSession session) {
        this.session = session;
    }

    /**
     * Returns whatever the session computes; reportApp may be null and is passed on as is.
     */
    public OlapDocsPermissions getLabelNodePermissions(Node node, @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
        OlapDocsPermissions perms = session.getLabelNodePermissions(node, reportApp);
        return perms;
    }

    /**
     * Null from the session is returned without a check, so callers must handle it.
     */
    @Nullable
    public OlapDocsPermissions getDocNodePermissions(Node node, @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
        OlapDocsPermissions perms = session.getDocNodePermissions(node, reportApp);
        return perms;
    }

    public OlapDocsEntityRepositoryType getDocsType() {
        return session.getDocsType();
    }

    public OlapPath[] getUsers() {
        return session.getUsers();
    }

    public IOlapDocsRequestContext requestContext() {
        return session.requestContext();
    }

    public boolean isAdministrator() {
        return session.isAdministrator();
    }

    public boolean isDocAdministrator() {
        return session.isDocAdministrator();
    }

    public String getUserName() {
        return session.getUserName();
    }

    @Nullable
    public String getUserTenantName() {
        return session.getUserTenantName();
    }

    /**
     * Passes forceGlobal through unchanged; getNodeRoot below takes the same flag.
     */
    public OlapPath NODE_ROOT_PATH(boolean forceGlobal) {
        return session.NODE_ROOT_PATH(forceGlobal);
    }

    public final Node getNodeRoot(boolean forceGlobal) throws OlapDocsErrorException {
        return session.getNodeRoot(forceGlobal);
    }

    public Node getNodeRootReportData() throws OlapDocsErrorException {
        return session.getNodeRootReportData();
    }

    public Node getNodeRootReportGizmosEntity(OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
        // Always passes false as the session's first argument, so callers of this wrapper cannot
        // pick the other value; the shared and users variants below do the same.
        return session.getNodeRootReportGizmosEntity(false, type);
    }

    public Node getNodeRootReportGizmosEntityShared(OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
        return session.getNodeRootReportGizmosEntityShared(false, type);
    }

    public Node getNodeRootReportGizmosEntityUsers(OlapDocsGizmoEntityType type) throws OlapDocsErrorException {
        return session.getNodeRootReportGizmosEntityUsers(false, type);
    }

    public Node getNode(OlapPath path) throws RepositoryException {
        return session.getNode(path);
    }

    public Node getNodeByIdentifier(OlapPath uuid) throws RepositoryException {
        return session.getNodeByIdentifier(uuid);
    }

    /**
     * A null from the session comes back as is, and RepositoryException propagates without
     * wrapping.
     */
    @Nullable
    public OlapDocsPermissions getPermissions(OlapPath absPath) throws RepositoryException {
        return session.getPermissions(absPath);
    }

    /**
     * Returns null whenever the session does; IOException and RepositoryException propagate
     * unchanged.
     */
    @Nullable
    public OlapAttachment download(File tmpDirectory, OlapPath path, List<String> entries) throws RepositoryException, IOException {
        return session.download(tmpDirectory, path, entries);
    }

}
