package rallemex.iccube.fs;

import rallemex.common.fs.CdVFileSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OlapFileSystemTest {

    @Test
    void pathsParseAndRelate() {
        final OlapPath path = OlapPath.createFromSimplePath("/shared//reports/a b.icc-report/");
        assertEquals("/shared/reports/a b.icc-report", path.asString());
        assertEquals(3, path.size());
        assertTrue(path.endsWith(".icc-report"));
        assertTrue(path.endsWith(OlapPath.createFromSimplePath("ports/a b.icc-report")));
        assertFalse(path.endsWith(OlapPath.createFromSimplePath("shared/a b.icc-report")));
        assertTrue(path.startsWith(OlapPath.createFromSimplePath("/shared")));
        assertFalse(path.startsWith(OlapPath.createFromSimplePath("/share")));
        assertEquals("/reports/a b.icc-report", path.relativeTo(OlapPath.createFromSimplePath("/shared")).asString());
        assertEquals("/shared/reports/a%20b.icc-report", path.toURL());
        assertEquals(path, OlapPath.createFromUrl(path.toURL()));
        assertEquals(OlapPath.ROOT, OlapPath.createFromSimplePath("/"));
        assertEquals("", OlapPath.ROOT.getName().getName());
        assertEquals("shared/reports/", path.getParent().toZipPath(true));
    }

    @Test
    void filesStayBelowTheRoot(@TempDir final Path root) throws Exception {
        final OlapFileSystem fs = OlapFileSystem.createFileSystem(new CdVFileSystem(), root.toFile());
        final OlapFile file = fs.create("a/b.txt");
        file.saveFile(new ByteArrayInputStream("x\ny".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("x", "y"), fs.create("a/b.txt").readAllLines());
        assertEquals("a", file.getParentFile().getPath());
        assertEquals("a" + File.separator + "b.txt", fs.getPath(file.__getUnderlying()));
        assertThrows(IllegalArgumentException.class, () -> fs.create("../outside.txt"));
        assertEquals(1, fs.sortedList(10, "a", false).size());
        assertTrue(Files.exists(root.resolve("a/b.txt")));
    }

    @Test
    void webDashboardsInstallKeepsABackupAndFiltersTheZip(@TempDir final Path root) throws Exception {
        final OlapFileSystem fs = OlapFileSystem.createFileSystem(new CdVFileSystem(), root.toFile());
        fs.create("app/old.txt").saveFile(new ByteArrayInputStream("old".getBytes(StandardCharsets.UTF_8)));
        final File zip = root.resolve("in.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (final String name : List.of("js/a.js", "skip.txt")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        fs.installWebDashboards("app", "backups", zip, name -> !name.startsWith("skip"), true);
        assertEquals(List.of("js/a.js"), fs.create("app/js/a.js").readAllLines());
        assertFalse(fs.create("app/skip.txt").exists());
        assertFalse(fs.create("app/old.txt").exists());
        final String backup = fs.sortedList(1, "backups", false).get(0).getName();
        fs.installWebDashboardsFromBackup("app", "backups", backup);
        assertEquals(List.of("old"), fs.create("app/old.txt").readAllLines());
        assertFalse(fs.create("app/js").exists());
    }
}
