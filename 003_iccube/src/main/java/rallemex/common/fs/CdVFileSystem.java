package rallemex.common.fs;

import rallemex.common.fs.revision.CdVFileRev;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.utils.CdPathEscapeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOSupplier;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * All the writes of the server to its folders go through here: files are written to a temporary
 * file first and then moved in place, and the files managed with revisions keep each saved
 * content in the revision folder of their root folder (see CdVFileRevHelperConf):
 * {@code <root>/.rev/<relative path of the file>/<number>.rev} with its meta information in
 * {@code <number>.properties}.
 */
public class CdVFileSystem {

    private static final Logger LOGGER = Logger.getLogger("rallemex.vfs");

    /**
     * Extension of the temporary files written next to their destination before being moved in
     * place.
     */
    public static final String TMP_EXTENSION = ".tmp";

    private static final String REV_EXTENSION = ".rev";

    private static final String REV_META_EXTENSION = ".properties";

    private static final String LICENSE_FILE_NAME = "icCube.lic";

    public CdVFileSystem() {
    }

    // ---------------------------------------------------------------------------------------------
    // names & paths
    // ---------------------------------------------------------------------------------------------

    /**
     * The path of the file relative to the root.
     *
     * @throws IllegalArgumentException when the file is not below the root
     */
    public static File toRelativePath(File root, File file) {
        final Path rootPath = root.toPath().toAbsolutePath().normalize();
        final Path filePath = file.toPath().toAbsolutePath().normalize();
        if (!filePath.startsWith(rootPath)) {
            throw new IllegalArgumentException("the file [" + file + "] is not within [" + root + "]");
        }
        return rootPath.relativize(filePath).toFile();
    }

    /**
     * A file name for the name (characters not allowed in file names are escaped).
     */
    public static String toFileName(String name) {
        return CdPathEscapeUtils.escapeFileName(name);
    }

    /**
     * Whether the folder holds revisions (and is to be skipped when walking the files).
     */
    public static boolean isRevFolder(File folder) {
        return CdVFileRevHelperConf.REV_FOLDER.equals(folder.getName());
    }

    // ---------------------------------------------------------------------------------------------
    // files
    // ---------------------------------------------------------------------------------------------

    public boolean exists(File file) {
        return file.exists();
    }

    /**
     * Deletes the file or the folder with its content; returns whether it is gone.
     */
    public boolean delete(File file) {
        return CdVFileSystemUtils.deleteQuietly(file);
    }

    /**
     * Deletes the content of the folder, keeping the folder.
     */
    public void empty(File directory) {
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!CdVFileSystemUtils.deleteQuietly(file)) {
                    LOGGER.warn("[vfs] could not delete [" + file.getAbsolutePath() + "]");
                }
            }
        }
    }

    /**
     * The size of the file or of the content of the folder; -1 when it cannot be computed.
     */
    public long getSize(File file) {
        try {
            if (!file.exists()) {
                return -1;
            }
            return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
        }
        catch (RuntimeException ex) {
            return -1;
        }
    }

    public InputStream createInputStream(File file) throws IOException {
        return Files.newInputStream(file.toPath());
    }

    /**
     * The lines of the (UTF-8) text file.
     */
    public List<String> readAllLines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Writes the content to the file (through a temporary file next to it, moved in place once
     * complete).
     */
    public void saveFile(File dest, InputStream content) throws IOException {
        final File parent = dest.getAbsoluteFile().getParentFile();
        Files.createDirectories(parent.toPath());
        final File tmp = File.createTempFile(dest.getName() + "-", TMP_EXTENSION, parent);
        try {
            Files.copy(content, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            move(tmp, dest);
        }
        finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    /**
     * Writes the licence file (icCube.lic) into the folder.
     */
    public void saveLicense(File directory, byte[] content) throws IOException {
        saveFile(new File(directory, LICENSE_FILE_NAME), new ByteArrayInputStream(content));
    }

    public File createTmpFile(CdVFileSystemTmpReason reason, File tmpDirectory) throws IOException {
        Files.createDirectories(tmpDirectory.toPath());
        return File.createTempFile(reason.fileName, TMP_EXTENSION, tmpDirectory);
    }

    public File createTmpDirectory(CdVFileSystemTmpReason reason, File tmpDirectory) throws IOException {
        Files.createDirectories(tmpDirectory.toPath());
        return Files.createTempDirectory(tmpDirectory.toPath(), reason.fileName).toFile();
    }

    /**
     * A new temporary file with the extension (e.g. "zip") for a download.
     */
    public File createTmpFileForDownload(File tmpDirectory, String extension) throws IOException {
        Files.createDirectories(tmpDirectory.toPath());
        return File.createTempFile(CdVFileSystemTmpReason.DOWNLOAD.fileName, "." + extension, tmpDirectory);
    }

    /**
     * Copies at most maxLen characters; returns whether the content was longer (truncated).
     */
    public boolean copyForUI(Reader reader, Writer writer, int maxLen) throws IOException {
        final char[] buffer = new char[8192];
        int remaining = maxLen;
        while (remaining > 0) {
            final int read = reader.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                return false;
            }
            writer.write(buffer, 0, read);
            remaining -= read;
        }
        return reader.read() != -1;
    }

    /**
     * Copies the file when a folder is first set up.
     */
    public void copyForDirectoryInitOnStartup(File source, File dest) throws IOException {
        Files.createDirectories(dest.getAbsoluteFile().getParentFile().toPath());
        Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    /**
     * Creates the folder if missing and checks that it is a writable folder.
     */
    public void validateDirectoryOnStartup(File directory) throws IOException {
        Files.createDirectories(directory.toPath());
        if (!directory.isDirectory() || !directory.canWrite()) {
            throw new IOException("not a writable directory : " + directory.getAbsolutePath());
        }
    }

    /**
     * Calls the action for each file of the folder accepted by the filter (not recursive).
     */
    public void forEachFile(File directory, DirectoryStream.Filter<? super Path> filter, Consumer<CdVFilePath> action) throws IOException {
        if (!directory.isDirectory()) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory.toPath(), filter)) {
            for (Path path : stream) {
                action.accept(new CdVFilePath(this, path));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // zip
    // ---------------------------------------------------------------------------------------------

    /**
     * Zips the files and folders (null ones are skipped) into the zip file.
     */
    public void zip(CdZipOptions options, File zipFile, @Nullable File... files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zipFile.toPath()))) {
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                if (file.isDirectory()) {
                    final String prefix = options.isWithRoot() ? file.getName() + "/" : "";
                    zipDirectory(out, file.toPath(), file.toPath(), prefix, zipFile);
                }
                else {
                    zipFile(out, file.toPath(), file.getName());
                }
            }
        }
    }

    private static void zipDirectory(ZipOutputStream out, Path root, Path directory, String prefix, File zipFile) throws IOException {
        final List<Path> children;
        try (Stream<Path> list = Files.list(directory)) {
            children = list.sorted().toList();
        }
        for (Path child : children) {
            if (Files.isSameFile(child, zipFile.toPath())) {
                continue;
            }
            final String name = prefix + root.relativize(child).toString().replace('\\', '/');
            if (Files.isDirectory(child)) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                zipDirectory(out, root, child, prefix, zipFile);
            }
            else {
                zipFile(out, child, name);
            }
        }
    }

    private static void zipFile(ZipOutputStream out, Path file, String name) throws IOException {
        final ZipEntry entry = new ZipEntry(name);
        entry.setTime(Files.getLastModifiedTime(file).toMillis());
        out.putNextEntry(entry);
        Files.copy(file, out);
        out.closeEntry();
    }

    /**
     * Extracts the zip into the folder (created if missing); entries leaving the folder are
     * refused.
     */
    public void uploadZip(File destDirectory, IOSupplier<InputStream> zip) throws IOException {
        uploadZip(destDirectory, zip, name -> true);
    }

    /**
     * Extracts the entries accepted by the filter (given the entry name).
     */
    public void uploadZip(File destDirectory, IOSupplier<InputStream> zip, Predicate<String> filter) throws IOException {
        final Path root = destDirectory.toPath().toAbsolutePath().normalize();
        Files.createDirectories(root);
        try (SafeZipInputStream in = new SafeZipInputStream(zip.get(), root)) {
            SafeZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!filter.test(entry.getName())) {
                    continue;
                }
                final Path path = SafeZipInputStream.resolve(root, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                }
                else {
                    Files.createDirectories(path.getParent());
                    Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // revisions
    // ---------------------------------------------------------------------------------------------

    /**
     * Saves the content as the file and as its new revision.
     */
    public void saveOrUpdateWithRevision(CdVFileRevHelperConf conf, File dest, InputStream content, CdVFileRevAction action) throws IOException {
        final File revFolder = getRevFolder(conf, dest);
        Files.createDirectories(conf.getTmpDirectory().toPath());
        final File tmp = File.createTempFile(dest.getName() + "-", TMP_EXTENSION, conf.getTmpDirectory());
        try {
            Files.copy(content, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);

            Files.createDirectories(revFolder.toPath());
            final int number = getLastRevisionNumber(revFolder) + 1;
            final String revFileName = toRevFileName(number);
            Files.copy(tmp.toPath(), new File(revFolder, revFileName + REV_EXTENSION).toPath(), StandardCopyOption.REPLACE_EXISTING);

            final Properties meta = new Properties();
            meta.setProperty("mainFileName", dest.getName());
            meta.setProperty("timestamp", Long.toString(System.currentTimeMillis()));
            meta.setProperty("operationBy", action.getOperationBy() != null ? action.getOperationBy() : "");
            if (action.getOperation() != null) {
                meta.setProperty("operation", action.getOperation());
            }
            if (action.getBookmark() != null) {
                meta.setProperty("bookmark", action.getBookmark());
            }
            writeMeta(new File(revFolder, revFileName + REV_META_EXTENSION), meta);

            Files.createDirectories(dest.getAbsoluteFile().getParentFile().toPath());
            move(tmp, dest);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("[vfs] " + conf.getKind() + " [" + dest.getAbsolutePath() + "] saved as revision " + number);
            }
        }
        finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    /**
     * Saves the content as the file and as its new revision created by the operation.
     */
    public void writeRevFile(CdVFileRevHelperConf conf, String savedBy, File dest, InputStream content, String operation) throws IOException {
        saveOrUpdateWithRevision(conf, dest, content, new CdVFileRevActionOperation(savedBy, operation));
    }

    /**
     * The revisions of the file, oldest first (without their content).
     */
    public void forEachRevisions(CdVFileRevHelperConf conf, File file, Consumer<CdVFileRev> consumer) throws IOException {
        final File revFolder = getRevFolder(conf, file);
        for (int number : getRevisionNumbers(revFolder)) {
            consumer.accept(readRevision(revFolder, file.getName(), toRevFileName(number), false));
        }
    }

    public CdVFileRev getRevision(CdVFileRevHelperConf conf, File file, String revFileName, boolean withPayload) throws IOException {
        return readRevision(getRevFolder(conf, file), file.getName(), revFileName, withPayload);
    }

    /**
     * Saves the content of the revision as the file (and as its new revision).
     */
    public void restoreRevision(CdVFileRevHelperConf conf, String savedBy, File file, String revFileName) throws IOException {
        final File revFolder = getRevFolder(conf, file);
        final File payload = getRevisionFile(revFolder, revFileName);
        try (InputStream in = Files.newInputStream(payload.toPath())) {
            saveOrUpdateWithRevision(conf, file, in, new CdVFileRevActionOperation(savedBy, "restored revision " + parseRevFileName(revFileName)));
        }
    }

    /**
     * Sets the bookmark of the revision (a blank bookmark removes it).
     */
    public void bookmarkRevision(CdVFileRevHelperConf conf, File file, String revFileName, @Nullable String bookmark) throws IOException {
        final File revFolder = getRevFolder(conf, file);
        getRevisionFile(revFolder, revFileName);
        final File metaFile = new File(revFolder, revFileName + REV_META_EXTENSION);
        final Properties meta = readMeta(metaFile);
        if (bookmark == null || bookmark.isBlank()) {
            meta.remove("bookmark");
        }
        else {
            meta.setProperty("bookmark", bookmark);
        }
        writeMeta(metaFile, meta);
    }

    /**
     * The revision folder of the file at the relative path; null when there is none. The info is
     * computed from the file name and the content of the latest revision.
     */
    @Nullable
    public CdVFileRevFolder getRevDirectory(CdVFileRevHelperConf conf, BiFunction<String, byte[], String> info, String relPath) {
        final File folder = new File(conf.getRevRootDirectory(), relPath);
        final Path revRoot = conf.getRevRootDirectory().toPath().toAbsolutePath().normalize();
        if (!folder.toPath().toAbsolutePath().normalize().startsWith(revRoot) || !folder.isDirectory()) {
            return null;
        }
        return createRevFolder(relPath.replace('\\', '/'), folder, info);
    }

    /**
     * All the revision folders (of existing and deleted files) below the root.
     */
    public void forEachRevDirectory(CdVFileRevHelperConf conf, BiFunction<String, byte[], String> info, Consumer<CdVFileRevFolder> consumer) {
        final Path revRoot = conf.getRevRootDirectory().toPath();
        if (!Files.isDirectory(revRoot)) {
            return;
        }
        final List<Path> folders = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(revRoot)) {
            walk.filter(Files::isDirectory).forEach(folders::add);
        }
        catch (IOException ex) {
            LOGGER.error("[vfs] could not list the revision folders of [" + conf.getRootDirectory().getAbsolutePath() + "]", ex);
            return;
        }
        folders.sort(Comparator.naturalOrder());
        for (Path folder : folders) {
            final String relPath = revRoot.relativize(folder).toString().replace('\\', '/');
            final CdVFileRevFolder revFolder = createRevFolder(relPath, folder.toFile(), info);
            if (revFolder != null) {
                consumer.accept(revFolder);
            }
        }
    }

    /**
     * Saves the latest revision of the folder as the file at the relative path (e.g. to bring back
     * a deleted file); returns the file.
     */
    public File restoreRevDirectory(CdVFileRevHelperConf conf, String savedBy, String relPath) throws IOException {
        final File folder = new File(conf.getRevRootDirectory(), relPath);
        final Path revRoot = conf.getRevRootDirectory().toPath().toAbsolutePath().normalize();
        if (!folder.toPath().toAbsolutePath().normalize().startsWith(revRoot)) {
            throw new IOException("invalid revision folder : " + relPath);
        }
        final List<Integer> numbers = getRevisionNumbers(folder);
        if (numbers.isEmpty()) {
            throw new IOException("missing revision folder : " + relPath);
        }
        final File file = new File(conf.getRootDirectory(), relPath);
        restoreRevision(conf, savedBy, file, toRevFileName(numbers.get(numbers.size() - 1)));
        return file;
    }

    // ---------------------------------------------------------------------------------------------

    private static File getRevFolder(CdVFileRevHelperConf conf, File file) throws IOException {
        final File relPath;
        try {
            relPath = toRelativePath(conf.getRootDirectory(), file);
        }
        catch (IllegalArgumentException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        return new File(conf.getRevRootDirectory(), relPath.getPath());
    }

    @Nullable
    private static CdVFileRevFolder createRevFolder(String relPath, File folder, BiFunction<String, byte[], String> info) {
        final List<Integer> numbers = getRevisionNumbers(folder);
        if (numbers.isEmpty()) {
            return null;
        }
        final File latest = new File(folder, toRevFileName(numbers.get(numbers.size() - 1)) + REV_EXTENSION);
        String folderInfo = null;
        try {
            folderInfo = info.apply(relPath, Files.readAllBytes(latest.toPath()));
        }
        catch (IOException ex) {
            LOGGER.error("[vfs] could not read the revision [" + latest.getAbsolutePath() + "]", ex);
        }
        return new CdVFileRevFolder(relPath, folder, folderInfo, numbers.size());
    }

    private static CdVFileRev readRevision(File revFolder, String mainFileName, String revFileName, boolean withPayload) throws IOException {
        final File payloadFile = getRevisionFile(revFolder, revFileName);
        final Properties meta = readMeta(new File(revFolder, revFileName + REV_META_EXTENSION));
        Date timestamp = null;
        final String ts = meta.getProperty("timestamp");
        if (ts != null) {
            try {
                timestamp = new Date(Long.parseLong(ts));
            }
            catch (NumberFormatException ignored) {
                // no timestamp
            }
        }
        if (timestamp == null) {
            timestamp = new Date(payloadFile.lastModified());
        }
        final String payload = withPayload ? Files.readString(payloadFile.toPath(), StandardCharsets.UTF_8) : null;
        return new CdVFileRev(meta.getProperty("mainFileName", mainFileName), revFileName, parseRevFileName(revFileName), timestamp,
                meta.getProperty("operationBy"), meta.getProperty("operation"), meta.getProperty("bookmark"), payload);
    }

    private static File getRevisionFile(File revFolder, String revFileName) throws IOException {
        parseRevFileName(revFileName);
        final File payload = new File(revFolder, revFileName + REV_EXTENSION);
        if (!payload.isFile()) {
            throw new IOException("missing revision [" + revFileName + "] in [" + revFolder.getAbsolutePath() + "]");
        }
        return payload;
    }

    private static String toRevFileName(int number) {
        return String.format("%08d", number);
    }

    private static int parseRevFileName(String revFileName) throws IOException {
        try {
            final int number = Integer.parseInt(revFileName);
            if (number < 0) {
                throw new NumberFormatException();
            }
            return number;
        }
        catch (NumberFormatException ex) {
            throw new IOException("invalid revision name : " + revFileName);
        }
    }

    private static int getLastRevisionNumber(File revFolder) {
        final List<Integer> numbers = getRevisionNumbers(revFolder);
        return numbers.isEmpty() ? 0 : numbers.get(numbers.size() - 1);
    }

    /**
     * The numbers of the revisions of the folder, in increasing order.
     */
    private static List<Integer> getRevisionNumbers(File revFolder) {
        final String[] names = revFolder.list((dir, name) -> name.endsWith(REV_EXTENSION));
        final List<Integer> numbers = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                try {
                    numbers.add(Integer.parseInt(name.substring(0, name.length() - REV_EXTENSION.length())));
                }
                catch (NumberFormatException ignored) {
                    // not a revision
                }
            }
        }
        numbers.sort(Comparator.naturalOrder());
        return numbers;
    }

    private static Properties readMeta(File metaFile) throws IOException {
        final Properties meta = new Properties();
        if (metaFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(metaFile.toPath(), StandardCharsets.UTF_8)) {
                meta.load(reader);
            }
        }
        return meta;
    }

    private static void writeMeta(File metaFile, Properties meta) throws IOException {
        final File tmp = new File(metaFile.getParentFile(), metaFile.getName() + TMP_EXTENSION);
        try (Writer writer = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            meta.store(writer, null);
        }
        move(tmp, metaFile);
    }

    private static void move(File source, File dest) throws IOException {
        try {
            Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException ex) {
            Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
