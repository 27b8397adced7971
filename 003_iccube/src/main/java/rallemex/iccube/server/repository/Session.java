/*
 * Represents one user's connection to a Repository. It holds the user name, role, optional docs
 * profile and a read-only flag, and forwards operations to the repository with itself as the
 * session argument. Commit, remove, move and copy first check the read-only flag and throw a
 * RuntimeException on a read-only session before reaching the repository. The role held here is
 * what Repository.getPermissions compares against each sharing's role name.
 */
package rallemex.iccube.server.repository;

import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public abstract class Session<NODE extends Node> {

    /**
     * Held as a raw type, so results such as getNode are cast back to this session's NODE type
     * without a check.
     */
    protected final Repository repository;
    protected final boolean readOnly;

    private final String requestUser;
    /**
     * Matched exactly against sharing role names when permissions are resolved.
     */
    private final String requestUserRole;
    private final @Nullable OlapRoleFlatDocsProfile profile;

    protected Session(Repository repository, boolean readOnly, String requestUser, String requestUserRole, @Nullable OlapRoleFlatDocsProfile profile) {
        this.repository = repository;
        this.readOnly = readOnly;
        this.requestUser = requestUser;
        this.requestUserRole = requestUserRole;
        this.profile = profile;
    }

    public Repository repository() {
        return repository;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getRequestUserRole() {
        return requestUserRole;
    }

    public @Nullable OlapRoleFlatDocsProfile getDocsProfile() {
        return profile;
    }

    public abstract void logout();

    /**
     * Read-only sessions fail here before doCommit runs, so subclasses never see a commit on a
     * read-only connection.
     */
    public void commit() throws RepositoryException {
        assertReadWriteConnection("commit");
        doCommit();
    }

    protected abstract void doCommit() throws RepositoryException;

    public File createTmpFileForUpload(File tmpDirectory, String extension) throws IOException {
        return repository.createTmpFileForUpload(tmpDirectory, extension);
    }

    public @Nullable OlapAttachment download(File tmpDirectory, OlapPath absPath, List<String> entries) throws IOException, RepositoryException {
        return repository.download(this, tmpDirectory, absPath, entries);
    }

    /**
     * Returns null when no labelled ancestor has a sharing for this session's role or an enabled
     * Everybody sharing.
     */
    public OlapDocsPermissions getPermissions(OlapPath absPath) throws RepositoryException {
        return repository.getPermissions(this, absPath);
    }

    public boolean isAncestorOf(OlapPath path1, OlapPath path2) throws RepositoryException {
        return repository.isAncestorOf(this, path1, path2);
    }

    public boolean nodeExists(OlapPath absPath) throws RepositoryException {
        return repository.nodeExists(this, absPath);
    }

    public NODE getNode(OlapPath absPath) throws RepositoryException {
        // Unchecked cast: a repository whose node type differs from NODE fails later at the
        // caller, not here.
        return (NODE) repository.getNode(this, absPath);
    }

    /**
     * Guarded like the other write operations; the repository's delete does the actual removal.
     */
    public void removeItem(OlapPath absPath) throws RepositoryException {
        assertReadWriteConnection("remove");
        repository.delete(this, absPath);
    }

    public void move(OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
        assertReadWriteConnection("move");
        repository.move(this, srcAbsPath, destAbsPath);
    }

    public void copy(OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
        assertReadWriteConnection("copy");
        repository.copy(this, srcAbsPath, destAbsPath);
    }

    /**
     * The consumer sees nothing unless the repository overrides forEachNode.
     */
    public void forEachNode(Node root, Consumer<Node> consumer) throws RepositoryException {
        repository.forEachNode(this, root, consumer);
    }

    public String getAllPermissions() throws RepositoryException {
        return repository.getAllPermissions(this);
    }

    /**
     * Throws an unchecked exception naming the operation, for example 'internal error: read-only
     * connection (move)'.
     */
    private void assertReadWriteConnection(String operation) {
        if (readOnly) {
            throw new RuntimeException("internal error: read-only connection (" + operation + ")");
        }
    }

    public void installWebDashboards(OlapPath app, OlapPath backups, File zip, Predicate<String> filter, boolean backup) throws RepositoryException {
        repository.installWebDashboards(this, app, backups, zip, filter, backup);
    }

    public void installWebDashboardsFromBackup(OlapPath app, OlapPath backups, String timestamp) throws RepositoryException {
        repository.installWebDashboardsFromBackup(this, app, backups, timestamp);
    }
}
