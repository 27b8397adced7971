/*
 * Exposes repository operations for one gizmo kind. Each call opens its own session on the
 * underlying repository, delegates to a helper built for that kind, and logs the session out in a
 * finally block, so the session ends even when the helper throws. Read operations open the session
 * with the flag set to true and pass session.asNoSave() to the helper. Operations that create,
 * rename, move, save or delete open it with the flag set to false and pass the session itself. No
 * state is kept between calls beyond the three final fields.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.server.repository.Node;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsGizmosRepository {

    /**
     * Source of every session, and the helper is built over the same instance.
     */
    private final OlapDocsRepository underlying;
    private final OlapDocsGizmosRepositoryHelper helper;
    /**
     * The gizmo kind this instance serves, which also fixes the helper's kind.
     */
    private final OlapDocsGizmoEntityType type;

    /**
     * The helper is created here with the same kind and underlying repository, so one instance
     * serves only one kind.
     */
    public OlapDocsGizmosRepository(OlapDocsRepository underlying, OlapDocsGizmoEntityType type) {
        this.underlying = underlying;
        this.helper = new OlapDocsGizmosRepositoryHelper(type, underlying);
        this.type = type;
    }

    /**
     * Returns the root node for this kind as the helper produces it, and the session is logged out
     * before the node is returned.
     */
    public Node gizmosRoot(IOlapDocsRequestContext requestContext) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.gizmosRoot(session.asNoSave());
        } finally {
            session.logout();
        }
    }

    /**
     * Same pattern as gizmosRoot, but for the shared root.
     */
    public Node gizmosRootShared(IOlapDocsRequestContext requestContext) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.gizmosRootShared(session.asNoSave());
        } finally {
            session.logout();
        }
    }

    /**
     * Same pattern as gizmosRoot, but for the users root.
     */
    public Node gizmosRootUsers(IOlapDocsRequestContext requestContext) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.gizmosRootUsers(session.asNoSave());
        } finally {
            session.logout();
        }
    }

    /**
     * Passes path, which may be null, and the filter options through unchanged, so the helper
     * decides what pattern, folderOnly, max and withImage mean.
     */
    public List<OlapDocsGizmoName> searchGizmoNames(IOlapDocsRequestContext requestContext, @Nullable OlapPath path, String pattern, boolean folderOnly, int max, boolean withImage) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.searchGizmoNames(session.asNoSave(), path, pattern, folderOnly, max, withImage);
        } finally {
            session.logout();
        }
    }

    /**
     * Returns a single name record, and its children hold the listing. The helper interprets all,
     * path and withImage.
     */
    public OlapDocsGizmoName listGizmoNames(IOlapDocsRequestContext requestContext, boolean all, @Nullable OlapPath path, boolean withImage) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.listGizmoNames(session.asNoSave(), all, path, withImage);
        } finally {
            session.logout();
        }
    }

    /**
     * Write operation: the session is opened with the flag set to false and passed whole.
     * toNameError is forwarded exactly as the caller gave it.
     */
    public OlapDocsGizmoNode createGizmoFolder(IOlapDocsRequestContext requestContext, OlapPath toPath, String toNameError, OlapPath name) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            return helper.createGizmoFolder(session, toPath, toNameError, name);
        } finally {
            session.logout();
        }
    }

    public OlapDocsGizmoNode renameGizmoFolder(IOlapDocsRequestContext requestContext, OlapPath fromPath, OlapPath name) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            // The error form of fromPath is derived here instead of being taken from the caller.
            return helper.renameGizmoFolder(session, fromPath, fromPath.toErrorPath(), name);
        } finally {
            session.logout();
        }
    }

    public OlapDocsGizmoNode moveGizmoFolder(IOlapDocsRequestContext requestContext, OlapPath toPath, OlapPath fromPath) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            // Both paths are converted to their error forms first, and the helper receives each
            // path next to its own error form.
            return helper.moveGizmoFolder(session, toPath, toPath.toErrorPath(), fromPath, fromPath.toErrorPath());
        } finally {
            session.logout();
        }
    }

    public void deleteGizmoFolder(IOlapDocsRequestContext requestContext, OlapPath path) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            helper.deleteGizmoFolder(session, path);
        } finally {
            session.logout();
        }
    }

    /**
     * Fetches a gizmo's name record and JSON content through the no-save view of the session.
     */
    public OlapDocsGizmoDefinition getGizmo(IOlapDocsRequestContext requestContext, OlapPath path) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.getGizmo(session.asNoSave(), path);
        } finally {
            session.logout();
        }
    }

    /**
     * Read-only check that is delegated entirely to the helper.
     */
    public boolean hasGizmoForAppValidation(IOlapDocsRequestContext requestContext, OlapPath path) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, true);
        try {
            return helper.hasGizmoForAppValidation(session.asNoSave(), path);
        } finally {
            session.logout();
        }
    }

    /**
     * name may be null, and mode is forwarded unchanged, so the helper decides how save, saveAs
     * and rename differ.
     */
    public OlapDocsGizmoNode saveGizmo(IOlapDocsRequestContext requestContext, OlapDocsGizmoSaveMode mode, boolean overwrite, OlapPath path, @Nullable String name, String content) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            return helper.saveGizmo(session, mode, overwrite, path, name, content);
        } finally {
            session.logout();
        }
    }

    /**
     * overwrite is passed through, and the helper decides what happens when pathTo already exists.
     */
    public OlapDocsGizmoNode moveGizmo(IOlapDocsRequestContext requestContext, boolean overwrite, OlapPath path, OlapPath pathTo) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            return helper.moveGizmo(session, overwrite, path, pathTo);
        } finally {
            session.logout();
        }
    }

    /**
     * Renames within the same place using a plain string name, not a path.
     */
    public OlapDocsGizmoNode renameGizmo(IOlapDocsRequestContext requestContext, boolean overwrite, OlapPath path, String name) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            return helper.renameGizmo(session, overwrite, path, name);
        } finally {
            session.logout();
        }
    }

    /**
     * Removes a single gizmo. Folders go through deleteGizmoFolder instead.
     */
    public void deleteGizmo(IOlapDocsRequestContext requestContext, OlapPath path) throws OlapDocsErrorException {
        OlapDocsSession session = underlying.createSession(requestContext, false);
        try {
            helper.deleteGizmo(session, path);
        } finally {
            session.logout();
        }
    }
}
