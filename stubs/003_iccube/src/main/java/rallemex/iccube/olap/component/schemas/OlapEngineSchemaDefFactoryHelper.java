// Stand-in for the OLAP engine's OlapEngineSchemaDefFactoryHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.xml.CdXmlUtils;
import java.util.Comparator;
import org.apache.commons.io.FileUtils;
import java.io.IOException;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import java.io.InputStream;
import jakarta.xml.bind.JAXBException;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * The deployed schema definition files (.icc-schema) of the cubes directory and the offline
 * snapshots ({@code <offline>/<schema name>-<millis>/}).
 */
public class OlapEngineSchemaDefFactoryHelper {

    public static final String EXTENSION = ".icc-schema";

    protected final CdVFileSystem vfs;
    protected final CdVFileRevHelperConf revConfiguration;
    protected final File cubesDirectory;
    protected final File offlineDirectory;
    protected final OlapBuilderMetaInformationRepository metaInformation;

    public OlapEngineSchemaDefFactoryHelper(final CdVFileSystem vfs, final CdVFileRevHelperConf revConfiguration,
                                            final File cubesDirectory, final File offlineDirectory,
                                            final OlapBuilderMetaInformationRepository metaInformation) {
        this.vfs = vfs;
        this.revConfiguration = revConfiguration;
        this.cubesDirectory = cubesDirectory;
        this.offlineDirectory = offlineDirectory;
        this.metaInformation = metaInformation;
    }

    public File getCubesDirectory() {
        return cubesDirectory;
    }

    public File getOfflineDirectory() {
        return offlineDirectory;
    }

    /**
     * Walks the definition files below the directory (the cubes directory when null) until the
     * consumer returns false; revision folders are skipped.
     */
    public boolean foreachSchemaFactoryFile(@Nullable final File directory, final Predicate<File> consumer) {
        final File dir = directory != null ? directory : cubesDirectory;
        final File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (final File file : files) {
            if (file.isDirectory()) {
                if (!CdVFileSystem.isRevFolder(file) && !foreachSchemaFactoryFile(file, consumer)) {
                    return false;
                }
            } else if (file.getName().endsWith(EXTENSION) && !consumer.test(file)) {
                return false;
            }
        }
        return true;
    }

    public IOlapBuilderSchemaDefFactory unmarshall(final File file) throws OlapBuilderErrorException {
        try {
            final IOlapBuilderSchemaDefFactory factory = (IOlapBuilderSchemaDefFactory) CdXmlUtils.unmarshall("UTF-8", file, metaInformation.getPersistentClasses());
            factory.setXmlFile(file);
            return factory;
        } catch (IOException | JAXBException ex) {
            throw new OlapBuilderErrorException(ex, OlapBuilderErrorCode.IO_ERROR, file.getName(), String.valueOf(ex.getMessage()));
        }
    }

    public void writeSchemaDefFactoryFileContent(final String savedBy, final File destFile, final InputStream in, final String operation) throws IOException {
        vfs.writeRevFile(revConfiguration, savedBy, destFile, in, operation);
    }

    public boolean deleteSchemaDefFactoryFile(final File file) {
        return file.isFile() && file.delete();
    }

    public boolean deleteOfflineSnapshot(final File snapshot) {
        final Path root = offlineDirectory.toPath().toAbsolutePath().normalize();
        final Path path = snapshot.toPath().toAbsolutePath().normalize();
        return path.startsWith(root) && !path.equals(root) && FileUtils.deleteQuietly(path.toFile());
    }

    /**
     * The snapshot folders of the offline directory, by name.
     */
    public List<File> getOfflineSnapshotDirectories() {
        final File[] dirs = offlineDirectory.listFiles(File::isDirectory);
        final List<File> res = dirs != null ? new ArrayList<>(Arrays.asList(dirs)) : new ArrayList<>();
        res.sort(Comparator.comparing(File::getName));
        return res;
    }
}
