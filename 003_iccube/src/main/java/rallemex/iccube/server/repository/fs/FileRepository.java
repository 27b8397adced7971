/*
 * Stores repository nodes as plain files and directories on an OlapFileSystem, and keeps each
 * node's permission metadata in a sidecar ".icc-meta" file. A directory's sidecar sits inside that
 * directory, and a file's sidecar sits beside it as its name plus ".icc-meta". The static create
 * methods check the location and choose an exclusive or a NoneDirectoryLock, which the constructor
 * acquires and shutdown releases. Lookups and reads hold the read side of a shared
 * ReentrantReadWriteLock, while delete, move, copy, add and update hold the write side. Move, copy
 * and delete keep a file's sidecar in step with the file, and child listings hide sidecars and the
 * ".lock" entry.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsPermissions;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.common.lock.DirectoryLock;
import rallemex.iccube.common.lock.DirectoryLockException;
import rallemex.iccube.common.lock.ExclusiveDirectoryLock;
import rallemex.iccube.common.lock.NoneDirectoryLock;
import rallemex.iccube.directories.OlapClusterConfiguration;
import rallemex.iccube.exception.OlapTunneledExceptionR;
import rallemex.iccube.fs.OlapAttachment;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.repository.Binary;
import rallemex.iccube.server.repository.NodeMeta;
import rallemex.iccube.server.repository.PathNotFoundException;
import rallemex.iccube.server.repository.Repository;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

public class FileRepository extends Repository<FileSession, FileNode> {
    /**
     * Entry name that nodes() leaves out of child listings, together with the metadata sidecars.
     */
    public static final OlapPathEntry FILE_REPOSITORY_LOCK_NAME = OlapPathEntry.create(".lock");
    /**
     * Serves both as a suffix and as a full name. File "a.txt" keeps its metadata in
     * "a.txt.icc-meta" next to it, while a directory keeps its own metadata in a file named
     * exactly ".icc-meta" inside it. getAllPermissions tells the two cases apart by checking for
     * that exact name.
     */
    public static final String ICC_META = ".icc-meta";
    /**
     * The same name as a path entry, used by metaFile to build sidecar locations and by nodes() to
     * filter listings.
     */
    public static final OlapPathEntry META_FILE_EXTENSION = OlapPathEntry.create(ICC_META);

    /**
     * Every path in this class is resolved against this file system through fs.create. It is
     * protected so subclasses can reach it.
     */
    protected final OlapFileSystem fs;
    /**
     * The two private constructors acquire this lock, and shutdown releases it at most once.
     */
    private final DirectoryLock repositoryLock;
    /**
     * The read side guards lookups and reads; the write side guards changes and shutdown. Because
     * the lock is reentrant, a thread already holding it can lock it again without blocking:
     * deleteNode calls delete, and getNode calls nodeExists. A thread holding the write side may
     * also take the read side, but a thread holding only the read side cannot upgrade to write.
     */
    private final ReadWriteLock accessLock = new ReentrantReadWriteLock();
    /**
     * When false, forEachNode visits nothing and getAllPermissions returns an empty string.
     */
    private final boolean isDocs;

    /**
     * The first shutdown sets this flag under the write lock, so any later call only logs.
     */
    private boolean shutdown;

    /**
     * Creates the file system with a null root and a NoneDirectoryLock. Unlike the other two
     * constructors, this one never acquires the lock and logs nothing.
     */
    protected FileRepository(CdVFileSystem vfs, OlapDocsMimeTypes mimeTypes, boolean isDocs) {
        super(mimeTypes);

        this.fs = OlapFileSystem.createFileSystem(vfs, null);
        this.shutdown = false;
        this.repositoryLock = new NoneDirectoryLock("docs");
        this.isDocs = isDocs;
    }

    /**
     * The directory lock is acquired after fs and the lock are set up. If acquire throws
     * DirectoryLockException, the constructor fails and no instance is returned; the create
     * factories turn that failure into a RepositoryException.
     */
    private FileRepository(CdVFileSystem vfs, boolean exclusive, OlapDocsMimeTypes mimeTypes, File root, boolean isDocs)
            throws DirectoryLockException {

        super(mimeTypes);

        this.fs = OlapFileSystem.createFileSystem(vfs, root);
        this.shutdown = false;

        OlapLoggers.DOC_REPOSITORY.info("[docs] starting the docs (file) repository [exclusive:" + exclusive + "] [" + root.getAbsolutePath() + "]");

        // Only the exclusive case ties the lock to the root directory. Otherwise a
        // NoneDirectoryLock is built, as the other constructors do.
        if (exclusive) {
            this.repositoryLock = new ExclusiveDirectoryLock("docs", root);
        } else {
            this.repositoryLock = new NoneDirectoryLock("docs");
        }
        this.repositoryLock.acquire();
        this.isDocs = isDocs;
        OlapLoggers.DOC_REPOSITORY.info("[docs] docs (file) repository started");
    }

    /**
     * Wraps an already built file system and always uses a NoneDirectoryLock, acquired here just
     * as in the root-based constructor.
     */
    private FileRepository(OlapDocsMimeTypes mimeTypes, OlapFileSystem fs, boolean isDocs) throws DirectoryLockException {
        super(mimeTypes);

        this.fs = fs;
        this.shutdown = false;

        OlapLoggers.DOC_REPOSITORY.info("[docs] starting the docs (file) repository [file-system]");

        this.repositoryLock = new NoneDirectoryLock("docs");
        this.repositoryLock.acquire();
        this.isDocs = isDocs;
        OlapLoggers.DOC_REPOSITORY.info("[docs] docs (file) repository started");
    }

    /**
     * Both temporary-file helpers delegate straight to fs and take no access lock.
     */
    @Override
    protected File createTmpFileForDownload(File tmpDirectory, String extension) throws IOException {
        return fs.createTmpFileForDownload(tmpDirectory, extension);
    }

    @Override
    public File createTmpFileForUpload(File tmpDirectory, String extension) throws IOException {
        return fs.createTmpFileForUpload(tmpDirectory, extension);
    }

    @Override
    public boolean isDocs() {
        return isDocs;
    }

    /**
     * Visits every entry under root (the filter accepts everything). Each Path is turned back into
     * a repository path with fs.getPath, then into an OlapFile, and the consumer receives a new
     * FileNode on the same session. An IOException, whether wrapped in OlapTunneledExceptionR or
     * thrown directly, becomes a RepositoryException carrying the underlying cause. No access lock
     * is taken.
     */
    @Override
    public void forEachNode(FileSession session, FileNode root, Consumer<FileNode> consumer) throws RepositoryException {
        if (!isDocs) {
            return;
        }
        try {
            root.processAllFiles(entry -> true, (file) -> {
                final String path = fs.getPath(file.path.toFile());
                final OlapFile node = fs.create(path);
                consumer.accept(new FileNode(session, node));
            });
        } catch (OlapTunneledExceptionR ex) {
            throw new RepositoryException("file repository IO error : " + ex.getActual().getMessage(), ex.getActual());
        } catch (IOException ex) {
            throw new RepositoryException("file repository IO error : " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds a text dump of every metadata sidecar under the root, one scope per sidecar, using
     * the platform line separator between entries.
     */
    @Override
    public String getAllPermissions(FileSession session) throws RepositoryException {
        if (!isDocs) {
            return "";
        }
        try {
            FileNode root = getRootNode(session);

            String lineSeparator = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder();

            // The filter lets through directories and names ending in ".icc-meta". The consumer
            // below skips directories, so only sidecar files are read.
            root.processAllFiles(entry -> {
                File file = entry.toFile();
                boolean accepted = file.isDirectory() || file.getName().endsWith(ICC_META);
                return accepted;
            }, (file) -> {
                if (!Files.isDirectory(file.path)) {
                    File javaFile = file.path.toFile();

                    String name = javaFile.getName();

                    String scope;
                    // A sidecar named exactly ".icc-meta" describes its parent directory, so its
                    // scope is that directory's path. Any other sidecar describes a sibling file,
                    // so the 9-character suffix is cut off: "reports/a.txt.icc-meta" becomes
                    // "reports/a.txt", and the slash added below turns it into "/reports/a.txt".
                    if (name.equals(ICC_META)) {
                        scope = fs.getPath(javaFile.getParentFile());
                    } else {
                        scope = fs.getPath(javaFile);
                        scope = scope.substring(0, scope.length() - ICC_META.length());
                    }
                    // Forces an absolute-looking scope whether or not fs.getPath returned a
                    // leading slash.
                    if (!scope.startsWith("/")) {
                        scope = "/" + scope;
                    }

                    // The consumer lambda cannot throw checked exceptions, so a read failure is
                    // wrapped in OlapTunneledExceptionR and unwrapped by the outer catch.
                    try {
                        List<String> lines = file.fs.readAllLines(javaFile);
                        FileMeta meta = FileMeta.restore(lines);
                        meta.dumpForGetAllPermissions(sb, scope, lineSeparator);
                    } catch (IOException ex) {
                        throw new OlapTunneledExceptionR(ex);
                    }
                }
            });
            return sb.toString();
        } catch (OlapTunneledExceptionR ex) {
            throw new RepositoryException("file repository IO error : " + ex.getActual().getMessage(), ex.getActual());
        } catch (IOException ex) {
            throw new RepositoryException("file repository IO error : " + ex.getMessage(), ex);
        }
    }

    /**
     * Exclusive directory locking is used only when the cluster is not active. With an active
     * cluster the location is opened with a NoneDirectoryLock.
     */
    public static FileRepository create(CdVFileSystem vfs, OlapClusterConfiguration cluster,
                                        OlapDocsMimeTypes mimeTypes, File location, boolean isDocs) throws RepositoryException {

        boolean exclusive = !cluster.isActive();
        return FileRepository.create(vfs, exclusive, mimeTypes, location, isDocs);
    }

    /**
     * The location is validated before construction: null, missing or non-directory locations fail
     * with an unchecked RuntimeException. Only a failure to acquire the directory lock becomes a
     * RepositoryException.
     */
    public static FileRepository create(CdVFileSystem vfs, boolean exclusive,
                                        OlapDocsMimeTypes mimeTypes, File location, boolean isDocs) throws RepositoryException {
        if (location == null) {
            throw new RuntimeException("Missing docs (file) repository location");
        }
        if (!location.exists()) {
            throw new RuntimeException("The docs (file) repository location does not exist [" + location.getAbsolutePath() + "]");
        }
        if (!location.isDirectory()) {
            throw new RuntimeException("The docs (file) repository location is not a directory [" + location.getAbsolutePath() + "]");
        }

        try {
            return new FileRepository(vfs, exclusive, mimeTypes, location, isDocs);
        } catch (DirectoryLockException ex) {
            throw new RepositoryException("Could not start the docs (file) repository", ex);
        }
    }

    /**
     * Wraps a ready file system; the only failure possible here is lock acquisition.
     */
    public static FileRepository create(OlapDocsMimeTypes mimeTypes, OlapFileSystem location, boolean isDocs) throws
            RepositoryException {

        try {
            return new FileRepository(mimeTypes, location, isDocs);
        } catch (DirectoryLockException ex) {
            throw new RepositoryException("Could not start the docs (file) repository", ex);
        }
    }

    /**
     * Returns a FileRepositoryEmpty built from just the file system and mime types, with no
     * location.
     */
    public static FileRepository empty(CdVFileSystem vfs, OlapDocsMimeTypes mimeTypes) {
        return new FileRepositoryEmpty(vfs, mimeTypes);
    }

    /**
     * Taking the write lock makes the release wait for every operation holding either side of the
     * lock to finish. The shutdown flag is set even when releasing the directory lock fails, which
     * is only logged, so a later call does not retry the release.
     */
    @Override
    public void shutdown() {
        OlapLoggers.DOC_REPOSITORY.info("[docs] shutting down the file repository");

        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            if (!shutdown) {
                try {
                    repositoryLock.release();
                } catch (DirectoryLockException ex) {
                    OlapLoggers.DOC_REPOSITORY.error("[docs] failed to release the file repository lock");
                }
                shutdown = true;
            } else {
                OlapLoggers.DOC_REPOSITORY.info("[docs] nothing done (duplicated shutdown)");
            }
        } finally {
            lock.unlock();
        }
        OlapLoggers.DOC_REPOSITORY.info("[docs] file repository has been shutdown");
    }

    @Override
    public void logConfiguration() {

    }

    @Override
    public OlapPath root() {
        return OlapPath.ROOT;
    }

    /**
     * No check is made against the repository here. The read-only flag, user name, role name and
     * optional docs profile are passed to a new FileSession.
     */
    @Override
    public FileSession login(String userName, String roleName, boolean readOnly, @Nullable OlapRoleFlatDocsProfile profile)
            throws RepositoryException {
        return new FileSession(this, readOnly, userName, roleName, profile);
    }

    /**
     * Runs the inherited download under the read lock, so no write-locked change can run while it
     * reads.
     */
    @Nullable
    @Override
    public OlapAttachment download(FileSession session, File tmpDirectory, OlapPath absPath, List<String> entries)
            throws RepositoryException, IOException {


        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            return super.download(session, tmpDirectory, absPath, entries);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps both repository paths to file paths and checks whether the second lies at or under the
     * first. isChildOf counts a file as a child of itself, so equal paths return true.
     */
    @Override
    public boolean isAncestorOf(FileSession session, OlapPath absPath1, OlapPath absPath2) throws RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            File possibleChild = new File(FilePathUtils.toFilePath(absPath2));
            File possibleParent = new File(FilePathUtils.toFilePath(absPath1));
            return isChildOf(possibleChild, possibleParent);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean nodeExists(FileSession session, OlapPath absPath) throws RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            String filePath = FilePathUtils.toFilePath(absPath);
            OlapFile file = fs.create(filePath);
            boolean exist = file.exists();
            return exist;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The existence check re-enters the read lock through nodeExists. A missing path is reported
     * as FileRepositoryTenantRootException when fs reports the tenant root missing; otherwise it
     * becomes a PathNotFoundException with the path's error form.
     */
    @Override
    public FileNode getNode(FileSession session, OlapPath absPath) throws RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            if (!nodeExists(session, absPath)) {
                if (fs.isTenantRootMissing()) {
                    throw new FileRepositoryTenantRootException();
                }
                throw new PathNotFoundException(absPath.toErrorPath());
            }
            OlapFile file = fs.create(FilePathUtils.toFilePath(absPath));
            return new FileNode(session, file);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The sidecar location and the directory flag are captured before deleting, because metaFile
     * returns null once the path no longer exists. Failing to delete the node throws. Failing to
     * delete a file's sidecar only logs a warning. A directory's sidecar lives inside the
     * directory, so it is not handled separately.
     */
    @Override
    public void delete(FileSession session, OlapPath absPath) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            OlapFile file = fs.create(FilePathUtils.toFilePath(absPath));
            OlapFile metaFile = metaFile(file);
            boolean directoryOperation = file.isDirectory();
            if (!file.delete()) {
                throw new RepositoryException("Could not delete [" + absPath + "]");
            }
            if (!directoryOperation && (metaFile != null) && metaFile.exists()) {
                if (!metaFile.delete()) {
                    OlapLoggers.DOC_REPOSITORY.warn("[docs] could not remove meta-information [" + file.getPath() + "]");
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * A missing source is a silent no-op. The source sidecar is located before the move, while the
     * source still exists. The destination sidecar is located after the move, since metaFile gives
     * a location only for an existing file or directory. Directories carry their ".icc-meta"
     * inside them, so only plain files go through moveMeta.
     */
    @Override
    public void move(FileSession session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            OlapFile srcFile = fs.create(FilePathUtils.toFilePath(srcAbsPath));
            OlapFile destFile = fs.create(FilePathUtils.toFilePath(destAbsPath));
            if (!srcFile.exists()) {
                return;
            }
            OlapFile srcMetaFile = metaFile(srcFile);
            boolean directoryOperation = srcFile.isDirectory();
            try {
                srcFile.move(destFile);
            } catch (IOException ex) {
                throw new RepositoryException("Could not move [" + srcFile.getPath() + "] to [" + destFile.getPath() + "]", ex);
            }
            if (!directoryOperation) {
                OlapFile destMetaFile = metaFile(destFile);
                moveMeta(srcMetaFile, destMetaFile);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Makes the destination's metadata follow the source's. If the source has no sidecar location,
     * any stale destination sidecar is removed, and a failed removal throws. If only the
     * destination location is missing, the method throws. Otherwise an existing destination
     * sidecar is deleted first (a failure is only warned about), then the source sidecar, if
     * present, is moved over it with REPLACE_EXISTING.
     */
    private void moveMeta(@Nullable OlapFile srcMetaFile, @Nullable OlapFile destMetaFile) throws RepositoryException {
        if (srcMetaFile == null) {
            if ((destMetaFile != null) && destMetaFile.exists()) {
                if (!CdVFileSystemUtils.deleteQuietly(destMetaFile.__getUnderlying())) {
                    throw new RepositoryException("Could not delete meta-information [" + destMetaFile.getPath() + "]");
                }
            }
            return;
        }
        if (destMetaFile == null) {
            throw new RepositoryException("Could not move meta-information [" + srcMetaFile.getPath() + "] to [null]");
        }
        if (destMetaFile.exists()) {
            if (!CdVFileSystemUtils.deleteQuietly(destMetaFile.__getUnderlying())) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] could not delete meta-information [" + srcMetaFile.getPath() + "] ["
                        + destMetaFile.getPath() + "]");
            }
        }
        if (srcMetaFile.exists()) {
            try {
                Files.move(srcMetaFile.__getUnderlying().toPath(), destMetaFile.__getUnderlying().toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RepositoryException("Could not move meta-information [" + srcMetaFile.getPath() + "] to ["
                        + destMetaFile.getPath() + "]", ex);
            }
        }
    }

    /**
     * Follows the same ordering as move: the existence check and source sidecar lookup come before
     * the copy, and the destination sidecar lookup comes after it. REPLACE_EXISTING lets the copy
     * overwrite an existing destination file. A missing source is a silent no-op.
     */
    @Override
    public void copy(FileSession session, OlapPath srcAbsPath, OlapPath destAbsPath) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            OlapFile srcFile = fs.create(FilePathUtils.toFilePath(srcAbsPath));
            OlapFile destFile = fs.create(FilePathUtils.toFilePath(destAbsPath));
            if (!srcFile.exists()) {
                return;
            }
            boolean directoryOperation = srcFile.isDirectory();
            OlapFile srcMetaFile = metaFile(srcFile);
            try {
                Files.copy(srcFile.__getUnderlying().toPath(), destFile.__getUnderlying().toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RepositoryException("Could not copy [" + srcAbsPath + "] to [" + destAbsPath + "]", ex);
            }
            if (!directoryOperation) {
                OlapFile destMetaFile = metaFile(destFile);
                copyMeta(srcMetaFile, destMetaFile);

            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Follows the same rules as moveMeta but copies, so the source sidecar stays where it is. A
     * stale destination sidecar is deleted first, so the destination ends up with the source's
     * metadata rather than keeping its own.
     */
    private void copyMeta(@Nullable OlapFile srcMetaFile, @Nullable OlapFile destMetaFile) throws RepositoryException {
        if (srcMetaFile == null) {
            if ((destMetaFile != null) && destMetaFile.exists()) {
                if (!CdVFileSystemUtils.deleteQuietly(destMetaFile.__getUnderlying())) {
                    throw new RepositoryException("Could not delete meta-information [" + destMetaFile.getPath() + "]");
                }
            }
            return;
        }
        if (destMetaFile == null) {
            throw new RepositoryException("Could not copy meta-information [" + srcMetaFile.getPath() + "] to [null]");
        }
        if (destMetaFile.exists()) {
            if (!CdVFileSystemUtils.deleteQuietly(destMetaFile.__getUnderlying())) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] could not delete meta-information [" + srcMetaFile.getPath() + "] ["
                        + destMetaFile.getPath() + "]");
            }
        }
        if (srcMetaFile.exists()) {
            try {
                Files.copy(srcMetaFile.__getUnderlying().toPath(), destMetaFile.__getUnderlying().toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RepositoryException("Could not copy meta-information [" + srcMetaFile.getPath() + "] to ["
                        + destMetaFile.getPath() + "]", ex);
            }
        }
    }

    /**
     * The root-path check returns null before any locking. A file with no parent also yields null,
     * and a parent that does not exist on disk throws PathNotFoundException.
     */
    @Nullable
    @Override
    public FileNode getParentX(FileSession session, FileNode node) throws RepositoryException {
        OlapPath nodePath = node.getPath();
        if (!nodePath.hasParent()) {
            return null;
        }
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            OlapFile file = node.file();
            OlapFile parent = file.getParentFile();
            if (parent == null) {
                return null;
            }
            if (!parent.exists()) {
                throw new PathNotFoundException("No parent for [" + node.getPath() + "]");
            }
            return new FileNode(node.session(), parent);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Compares the underlying java.io files with isSame and takes no access lock.
     */
    @Override
    public boolean isSame(FileSession session, FileNode node, FileNode other) throws RepositoryException {
        File nodeF = node.file().__getUnderlying();
        File otherF = other.file().__getUnderlying();
        return isSame(nodeF, otherF);
    }

    @Override
    public boolean isChildOf(FileSession session, FileNode node, FileNode other) throws RepositoryException {
        File possibleChild = node.file().__getUnderlying();
        File possibleParent = other.file().__getUnderlying();
        return isChildOf(possibleChild, possibleParent);
    }

    /**
     * Walks upward starting from the child itself, so a file counts as a child of itself. For
     * example, "a/b/c" against "a" matches after two steps up (c, then b, then a). A possible
     * parent whose name is empty counts as an ancestor of anything, even when no step matches.
     */
    private boolean isChildOf(File possibleChild, File possibleParent) throws RepositoryException {
        for (File parent = possibleChild; parent != null; parent = parent.getParentFile()) {
            if (isSame(parent, possibleParent)) {
                return true;
            }
        }
        if (possibleParent.getName().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * The write lock is held across both the existence check and the delete, so no other operation
     * can add or remove the child in between. delete takes the write lock again reentrantly.
     */
    @Override
    public void deleteNode(FileSession session, FileNode node, OlapPath relPath) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            if (hasNode(session, node, relPath)) {
                delete(session, node.getPath().append(relPath));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The read lock covers only opening the directory stream. Anything the returned iterator reads
     * later happens after the lock has been released.
     */
    @Override
    public FileNodeIterator getChildNodes(FileSession session, FileNode node) throws RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            FileNodeIterator nodes = nodes(session, node);
            return nodes;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only a path that exists and is not a plain file is listed; a missing path or a file yields
     * an empty iterator. The stream filter drops the ".lock" entry and every name ending in
     * ".icc-meta", such as "a.txt.icc-meta" or a directory's own ".icc-meta", so sidecars never
     * show up as nodes.
     */
    private FileNodeIterator nodes(FileSession session, FileNode node) throws RepositoryException {
        OlapFile file = node.file();
        if (file.exists() && !file.isFile()) {
            DirectoryStream<Path> stream;
            try {
                stream = file.createDirectoryStream(entry -> {
                    String fileName = entry.toFile().getName();
                    return !fileName.equals(FILE_REPOSITORY_LOCK_NAME.getName()) && !fileName.endsWith(META_FILE_EXTENSION.getName());
                });
            } catch (IOException ex) {
                throw new RepositoryException(ex);
            }
            return new FileNodeIteratorNIO(session, file, stream);
        }
        return new FileNodeIteratorEmpty();
    }

    /**
     * A false result from mkdir becomes a RepositoryException. No metadata sidecar is written for
     * the new directory.
     */
    @Override
    public FileNode addDirectory(FileSession session, FileNode node, OlapPath name) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            OlapFile file = fs.create(node.file(), FilePathUtils.toFilePath(name));
            if (!file.mkdir()) {
                throw new RepositoryException("Could not add the directory [" + node.getPath() + "]" + " [" + name + "]");
            }
            return new FileNode(node.session(), file);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the content first and the sidecar second, both under one write lock. Existing
     * metadata is loaded (or started empty), updated with the inherited-permissions flag, then
     * saved. If saving the metadata fails, the content already written stays in place and the
     * error surfaces as a RepositoryException.
     */
    @Override
    public FileNode addFile(FileSession session, FileNode node, OlapPath name,
                            boolean applyInheritedPermissions, InputStream fileContent) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        FileNode result;
        lock.lock();
        try {
            OlapFile file = fs.create(node.file(), FilePathUtils.toFilePath(name));
            try {
                file.saveFile(fileContent);
                updateMeta(file, applyInheritedPermissions);
                result = new FileNode(node.session(), file);
            } catch (IOException ex) {
                throw new RepositoryException("Could not add the file [" + node.getPath() + "]", ex);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Metadata comes from one of three sources. With no profile, or a profile that uses docs and
     * is not in error, it is read from the sidecar under the read lock. Because && binds tighter
     * than ||, that test means null, or (useDocs and not onError). Otherwise a profile in error or
     * empty yields empty metadata, and any other profile supplies the node's permissions without
     * reading the disk.
     */
    @Override
    public NodeMeta getMeta(FileSession session, FileNode node) throws RepositoryException {
        OlapRoleFlatDocsProfile profile = session.getDocsProfile();
        if ((profile == null) || profile.isUseDocs() && !profile.isOnError()) {
            Lock lock = accessLock.readLock();
            lock.lock();
            try {
                FileMeta meta = getMeta(node.file());
                return meta;
            } catch (IOException ex) {
                throw new RepositoryException("Could not retrieve meta-information for [" + node.getPath() + "]", ex);
            } finally {
                lock.unlock();
            }
        }

        // profile cannot be null here, because the null case returned above.
        if (profile.isOnError() || profile.isEmpty()) {
            return new FileMeta();
        }

        OlapRoleFlatDocsPermissions perms = profile.getMeta(node.getPath());
        FileMeta meta = FileMeta.restore(perms);
        return meta;
    }

    /**
     * Applies the sharings as a read-modify-write of the node's sidecar, all under the write lock.
     */
    @Override
    public void updatePermissions(FileSession session, FileNode node, List<OlapDocsSharing> sharings)
            throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            updateMeta(node.file(), sharings);
        } catch (IOException ex) {
            throw new RepositoryException("Could not update permissions for [" + node.getPath() + "]", ex);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updatePermissions(FileSession session, FileNode node, boolean applyInheritedPermissions,
                                  List<OlapDocsSharing> sharings) throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            updateMeta(node.file(), applyInheritedPermissions, sharings);
        } catch (IOException ex) {
            throw new RepositoryException("Could not update permissions for [" + node.getPath() + "]", ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Overwrites the content in place and leaves the sidecar untouched, so existing permissions
     * survive a content update.
     */
    @Override
    public void updateDocContent(FileSession session, FileNode node, InputStream fileContent)
            throws RepositoryException {
        Lock lock = accessLock.writeLock();
        lock.lock();
        try {
            node.file().saveFile(fileContent);
        } catch (IOException ex) {
            throw new RepositoryException("Could not update the file [" + node.getPath() + "]", ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The mime type is looked up from the extension of the node's name and also decides whether
     * the file is editable. File data is attached only when requested, through the two-argument
     * getDocContent, which takes the read lock again.
     */
    @Override
    public void getDocContent(FileSession session, FileNode node, OlapDocsDoc doc, boolean withFileData)
            throws
            RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            String mimeType = mimeTypes.getMimeTypeByExtension(FilePathUtils.toFileName(node.getName()));
            doc.setMimeType(mimeType);
            doc.setFileEditable(mimeTypes.isEditable(mimeType));
            if (withFileData) {
                Binary data = getDocContent(session, node);
                doc.setDocFile(new OlapDocsDocFile(doc.getDocCaption(), data, mimeType));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a FileBinary for the node; the read lock covers only its creation.
     */
    @Override
    public Binary getDocContent(FileSession session, FileNode node) throws RepositoryException {
        Lock lock = accessLock.readLock();
        lock.lock();
        try {
            Binary data = new FileBinary(node);
            return data;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Both installation methods delegate to fs with the paths mapped to file paths, take no access
     * lock, and turn IO failures into a RepositoryException.
     */
    @Override
    public void installWebDashboards(FileSession session, OlapPath app, OlapPath backups, File zip,
                                     Predicate<String> filter, boolean backup) throws RepositoryException {
        try {
            fs.installWebDashboards(FilePathUtils.toFilePath(app), FilePathUtils.toFilePath(backups), zip, filter, backup);
        } catch (IOException ex) {
            throw new RepositoryException("Could not install the Dashboards app.", ex);
        }
    }

    @Override
    public void installWebDashboardsFromBackup(FileSession session, OlapPath app, OlapPath backups, String timestamp)
            throws RepositoryException {
        try {
            fs.installWebDashboardsFromBackup(FilePathUtils.toFilePath(app), FilePathUtils.toFilePath(backups), timestamp);
        } catch (IOException ex) {
            throw new RepositoryException("Could not install the Dashboards app. from backup [" + timestamp + "]", ex);
        }
    }

    /**
     * Each updateMeta overload does a read-modify-write on the sidecar: it loads the existing
     * metadata (empty if the node has no sidecar location), applies the change, and saves.
     */
    private void updateMeta(OlapFile file, boolean applyInheritedPermissions) throws IOException {
        FileMeta meta = getMeta(file);
        meta.update(applyInheritedPermissions);
        saveMeta(file, meta);
    }

    private void updateMeta(OlapFile file, List<OlapDocsSharing> permissions) throws IOException {
        FileMeta meta = getMeta(file);
        meta.update(permissions);
        saveMeta(file, meta);
    }

    private void updateMeta(OlapFile file, boolean applyInheritedPermissions, List<OlapDocsSharing> permissions) throws IOException {
        FileMeta meta = getMeta(file);
        meta.update(applyInheritedPermissions, permissions);
        saveMeta(file, meta);
    }

    /**
     * Here a node that is neither a file nor a directory has no sidecar location, which is treated
     * as an error. A save failure is rethrown with the sidecar path in the message.
     */
    private void saveMeta(OlapFile file, FileMeta meta) throws IOException {
        OlapFile metaFile = metaFile(file);
        if (metaFile == null) {
            throw new IOException("Could not save meta-information (none) file [" + file.getPath() + "]");
        }
        try {
            meta.save(metaFile);
        } catch (IOException ex) {
            throw new IOException("Could not save meta-information file [" + metaFile.getPath() + "]");
        }
    }

    /**
     * A null sidecar location gives empty metadata instead of an error, so reading metadata for a
     * path that is neither file nor directory does not fail here.
     */
    private FileMeta getMeta(OlapFile file) throws IOException {
        OlapFile metaFile = metaFile(file);
        if (metaFile == null) {
            return new FileMeta();
        }
        try {
            return FileMeta.restore(metaFile);
        } catch (IOException ex) {
            throw new IOException("Could not retrieve meta-information file [" + metaFile.getPath() + "]", ex);
        }
    }

    /**
     * A directory maps to "<dir>/.icc-meta". A file "x.txt" maps to "x.txt.icc-meta" in the same
     * parent, or resolved on its own when there is no parent. A path that exists as neither maps
     * to null, so callers that delete or move a node must ask for its sidecar first.
     */
    @Nullable
    private OlapFile metaFile(OlapFile file) {
        if (file.isDirectory()) {
            return fs.create(file, FilePathUtils.toFileName(META_FILE_EXTENSION));
        } else if (file.isFile()) {
            OlapFile parentFile = file.getParentFile();
            if (parentFile == null) {
                return fs.create(file.getName() + META_FILE_EXTENSION);
            }
            return fs.create(parentFile, file.getName() + META_FILE_EXTENSION);
        }

        return null;
    }

    /**
     * Resolves through getNode using the path built from an empty file path, so a missing tenant
     * root surfaces as FileRepositoryTenantRootException.
     */
    private FileNode getRootNode(FileSession session) throws RepositoryException {
        return getNode(session, FilePathUtils.createFromFilePath(""));
    }

    /**
     * Files.isSameFile returns true for equal paths without touching the disk, but may throw
     * IOException when it has to inspect a file that does not exist. In that case the absolute
     * paths are compared as strings with FilenameUtils.equalsOnSystem, which ignores case on
     * Windows.
     */
    public static boolean isSame(File file1, File file2) {
        try {
            Path path1 = file1.toPath();
            Path path2 = file2.toPath();
            boolean equals = Files.isSameFile(path1, path2);
            return equals;
        } catch (IOException ex) {
            String absPath1 = file1.getAbsolutePath();
            String absPath2 = file2.getAbsolutePath();
            boolean equals = FilenameUtils.equalsOnSystem(absPath1, absPath2);
            return equals;
        }
    }
}
