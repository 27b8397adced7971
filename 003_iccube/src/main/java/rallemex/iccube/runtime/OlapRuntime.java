package rallemex.iccube.runtime;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.directories.OlapDirectoriesConfiguration;
import rallemex.iccube.directories.impl.OlapDirectoryConfiguration;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.Nullable;

/**
 * Where the server is installed and runs from. The install directory holds "bin" (log4j.xml,
 * icCube.xml, licence), "web" (static files, "ux" for the console), "help", "mdx-queries" and
 * "templates" (initial content of the data sub-directories, copied into those just created).
 */
public class OlapRuntime {

    public static final String WEB_DASHBOARDS_KIT = "web-dashboards-kit.zip";

    private final File installDirectory;
    private final boolean forPing;
    private final CdVFileSystem vfs = new CdVFileSystem();

    public OlapRuntime(File installDirectory, boolean forPing) {
        this.installDirectory = installDirectory.getAbsoluteFile();
        this.forPing = forPing;
    }

    /**
     * Running from the sources in a development environment (enables the debug actions).
     */
    public boolean isIDEA() {
        return false;
    }

    /**
     * Started to check (ping) the installation and report it.
     */
    public boolean isForPing() {
        return forPing;
    }

    /**
     * Whether the form authentication filter needs its login page at start.
     */
    public boolean requiresLoginPage() {
        return true;
    }

    public CdVFileSystem getVfs() {
        return vfs;
    }

    public String getCWD() {
        return new File(".").getAbsoluteFile().getParent();
    }

    public File getInstallDirectory() {
        return installDirectory;
    }

    public File getInstallBinDirectory() {
        return new File(installDirectory, "bin");
    }

    public File getInstallWebDirectory() {
        return new File(installDirectory, "web");
    }

    public File getInstallUxDirectory() {
        return new File(getInstallWebDirectory(), "ux");
    }

    public File getInstallHelpDirectory() {
        return new File(installDirectory, "help");
    }

    public File getInstallMdxQueriesDirectory() {
        return new File(installDirectory, "mdx-queries");
    }

    public File getInstallTemplatesDirectory() {
        return new File(installDirectory, "templates");
    }

    /**
     * The Web Dashboards kit shipped with the installation (may not exist).
     */
    public File getWebDashboardsKit() {
        return new File(getInstallWebDirectory(), WEB_DASHBOARDS_KIT);
    }

    /**
     * The version written in the "index.html" of the kit; null without kit or version.
     */
    @Nullable
    public OlapRuntimeDashboardsVersion getWebDashboardsVersion() {
        final File kit = getWebDashboardsKit();
        if (!kit.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(kit)) {
            final ZipEntry index = zip.stream().filter(e -> !e.isDirectory() && (e.getName().equals("index.html") || e.getName().endsWith("/index.html")))
                .min((e1, e2) -> Integer.compare(e1.getName().length(), e2.getName().length()))
                .orElse(null);
            if (index == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(index)) {
                final List<String> lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R"));
                return OlapRuntimeDashboardsVersion.parse(lines);
            }
        } catch (IOException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[dashboards] could not read the kit [" + kit.getAbsolutePath() + "]", ex);
            return null;
        }
    }

    public void setUpWebPubDirectory(File webPubDirectory) {
        copyTemplate("web-pub", webPubDirectory);
    }

    public void setUpTenantsDirectory(OlapDirectoriesConfiguration directories) {
        setUp("tenants", directories.getTenantsDirectory());
    }

    public void setUpUsersDirectory(OlapDirectoriesConfiguration directories) {
        setUp("users", directories.getUsersDirectory());
    }

    public void setUpRolesDirectory(OlapDirectoriesConfiguration directories) {
        setUp("roles", directories.getRolesDirectory());
    }

    public void setUpCubesDirectory(OlapDirectoriesConfiguration directories) {
        setUp("cubes", directories.getCubesDirectory());
    }

    private void setUp(String template, @Nullable OlapDirectoryConfiguration directory) {
        if (directory != null && directory.wasCreated()) {
            copyTemplate(template, directory.asFile());
        }
    }

    /**
     * Copies the content of templates/name (if any) into the directory, keeping existing files.
     */
    protected void copyTemplate(String name, File directory) {
        final Path source = new File(getInstallTemplatesDirectory(), name).toPath();
        if (!Files.isDirectory(source)) {
            return;
        }
        OlapLoggers.SERVER.info("[directory] setup [" + directory.getAbsolutePath() + "] from [" + source + "]");
        final Path target = directory.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                final Path dest = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(dest);
                } else if (!Files.exists(dest)) {
                    Files.copy(path, dest, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException ex) {
            OlapLoggers.SERVER.error("[directory] setup [" + directory.getAbsolutePath() + "] error", ex);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + installDirectory + "]";
    }
}
