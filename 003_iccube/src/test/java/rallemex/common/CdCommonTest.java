package rallemex.common;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.exception.CdError;
import rallemex.common.exception.CdException;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdZipOptions;
import rallemex.common.fs.revision.CdVFileRev;
import rallemex.common.fs.revision.CdVFileRevActionBookmark;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevKind;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.mdx.error.CdMdxErrorCode;
import rallemex.common.mdx.scanner.CdMdxScanner;
import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;
import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.common.mdx.scanner.token.CdMdxDelimitedIdentifierToken;
import rallemex.common.security.CdPassword;
import rallemex.common.security.CdPasswordHash;
import rallemex.common.utils.CdPasswordUtils;
import rallemex.common.utils.CdPathEscapeUtils;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.common.xml.CdXmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CdCommonTest {

    @XmlRootElement(name = "bean")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Bean {
        @XmlElement
        String name;

        @XmlElement
        @XmlJavaTypeAdapter(CdPasswordXmlAdapter.class)
        CdPassword password;
    }

    @TempDir
    Path tmp;

    @Test
    void passwords() {
        // -p: configuration file password
        final String obfuscated = CdPasswordUtils.obfuscate("s3cret:pwd");
        assertTrue(obfuscated.startsWith("OBF:"));
        assertEquals("s3cret:pwd", CdPasswordUtils.deobfuscate(obfuscated));
        assertEquals("plain", CdPasswordUtils.deobfuscate("plain"));

        // -pb: schema definition password, persisted encrypted only
        final CdPasswordXmlAdapter adapter = new CdPasswordXmlAdapter();
        final String encrypted = adapter.marshal(new CdPassword("db-pwd", null));
        assertFalse(encrypted.contains("db-pwd"));
        assertNotEquals(encrypted, adapter.marshal(new CdPassword("db-pwd", null)));
        assertEquals("db-pwd", adapter.unmarshal(encrypted).getClearPassword());
        assertThrows(IllegalArgumentException.class, () -> new CdPassword(null, "bm90LWVuY3J5cHRlZA==").getClearPassword());

        // user password hashes
        final String hash = CdPasswordHash.encode("user-pwd");
        assertTrue(CdPasswordHash.check("user-pwd", hash));
        assertFalse(CdPasswordHash.check("user-pwd2", hash));
        assertNotEquals(hash, CdPasswordHash.encode("user-pwd"));
    }

    @Test
    void xml() throws Exception {
        final Bean bean = new Bean();
        bean.name = "é & <x>";
        bean.password = new CdPassword("pwd", null);
        final StringWriter writer = new StringWriter();
        CdXmlUtils.marshall(writer, bean, Bean.class);
        assertFalse(writer.toString().contains(">pwd<"));

        final Bean read = CdXmlUtils.unmarshall(writer.toString(), Bean.class);
        assertEquals("é & <x>", read.name);
        assertEquals("pwd", read.password.getClearPassword());

        final File file = tmp.resolve("bean.xml").toFile();
        Files.writeString(file.toPath(), "<bean><name>é</name><unknown/></bean>", StandardCharsets.ISO_8859_1);
        final Bean lenient = CdXmlUtils.unmarshall(false, "ISO-8859-1", file, Bean.class);
        assertEquals("é", lenient.name);
        assertThrows(JAXBException.class, () -> CdXmlUtils.unmarshall(true, "ISO-8859-1", file, Bean.class));
    }

    @Test
    void revisions() throws IOException {
        final File root = tmp.resolve("builder").toFile();
        final CdVFileRevHelperConf conf = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmp.resolve("tmp").toFile(), root);
        final CdVFileSystem vfs = new CdVFileSystem();
        final File schema = new File(root, "sub/sales.icc-schema");

        vfs.saveOrUpdateWithRevision(conf, schema, in("v1"), new CdVFileRevActionOperation("admin", "created"));
        vfs.saveOrUpdateWithRevision(conf, schema, in("v2"), new CdVFileRevActionBookmark("bob", "release"));
        assertEquals("v2", Files.readString(schema.toPath()));

        final List<CdVFileRev> revisions = new ArrayList<>();
        vfs.forEachRevisions(conf, schema, revisions::add);
        assertEquals(2, revisions.size());
        assertEquals("created", revisions.get(0).getOperation());
        assertEquals(CdVFileRevKind.BOOKMARK, CdVFileRevKind.from(revisions.get(1)));
        assertNull(revisions.get(0).getPayload());
        final String first = revisions.get(0).getRevFileName();
        assertEquals("v1", vfs.getRevision(conf, schema, first, true).getPayload());

        vfs.bookmarkRevision(conf, schema, first, "initial");
        vfs.restoreRevision(conf, "carl", schema, first);
        assertEquals("v1", Files.readString(schema.toPath()));
        assertEquals("initial", vfs.getRevision(conf, schema, first, false).getBookmark());
        final List<CdVFileRev> after = new ArrayList<>();
        vfs.forEachRevisions(conf, schema, after::add);
        assertEquals(3, after.size());
        assertEquals("carl", after.get(2).getOperationBy());

        // the revisions outlive the file, and bring it back
        assertTrue(vfs.delete(schema));
        final List<CdVFileRevFolder> folders = new ArrayList<>();
        vfs.forEachRevDirectory(conf, (name, payload) -> name + "=" + new String(payload, StandardCharsets.UTF_8), folders::add);
        assertEquals(1, folders.size());
        assertEquals("sub/sales.icc-schema", folders.get(0).getRelPath());
        assertEquals("sub/sales.icc-schema=v1", folders.get(0).getInfo());
        assertEquals(schema, vfs.restoreRevDirectory(conf, "admin", "sub/sales.icc-schema"));
        assertEquals("v1", Files.readString(schema.toPath()));
        assertTrue(CdVFileSystem.isRevFolder(conf.getRevRootDirectory()));

        assertThrows(IOException.class, () -> vfs.getRevision(conf, schema, "../x", true));
        assertThrows(IOException.class, () -> vfs.saveOrUpdateWithRevision(conf, tmp.resolve("elsewhere.xml").toFile(), in("x"), new CdVFileRevActionOperation("a", "b")));
    }

    @Test
    void zip() throws IOException {
        final CdVFileSystem vfs = new CdVFileSystem();
        final File logs = tmp.resolve("logs").toFile();
        vfs.saveFile(new File(logs, "a/server.log"), in("log"));
        final File zip = vfs.createTmpFileForDownload(tmp.toFile(), "zip");
        vfs.zip(CdZipOptions.withoutRoot(), zip, logs, null);

        final File dest = tmp.resolve("dest").toFile();
        vfs.uploadZip(dest, () -> new FileInputStream(zip));
        assertEquals("log", Files.readString(dest.toPath().resolve("a/server.log")));

        final File evil = tmp.resolve("evil.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(evil.toPath()))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
            out.closeEntry();
        }
        assertThrows(IOException.class, () -> vfs.uploadZip(dest, () -> new FileInputStream(evil)));
        assertFalse(tmp.resolve("outside.txt").toFile().exists());
    }

    @Test
    void texts() {
        assertEquals("1h 2m 3s 4ms", CdTimeUtils.formatMillis(3_723_004));
        assertEquals("250ms", CdTimeUtils.formatMillis(250));
        assertEquals("1d-1s", CdTimeUtils.formatMillis(null, "-", 86_401_000));
        assertEquals("1.50 KB", CdSizeUtils.format(1536));
        assertEquals("512 B", CdSizeUtils.format(512));
        assertEquals("1,00 MB", CdSizeUtils.formatEx(Locale.GERMANY, 1024 * 1024));
        assertEquals("1,234,567", CdStringUtils.formatNice(1_234_567));
        assertEquals(1.0, CdStringUtils.similarity("CountryCode", "country_code"));
        assertTrue(CdStringUtils.similarity("Code", "country_code") < CdStringUtils.similarity("CountryCod", "country_code"));

        final String name = "a/b:c%d|e";
        assertEquals(name, CdPathEscapeUtils.unescapeFileName(CdPathEscapeUtils.escapeFileName(name)));
        assertEquals("a%2Fb%3Ac%25d%7Ce", CdPathEscapeUtils.escapeFileName(name));
        assertFalse(CdPathEscapeUtils.escapeUuidName(name).contains("|"));

        System.setProperty("cd.common.test.dir", "/data");
        assertEquals("/data/x ${cd.common.test.missing} dflt", CdConfigurationUtils.substVars("${cd.common.test.dir}/x ${cd.common.test.missing} ${cd.common.test.missing:-dflt}"));
    }

    @Test
    void errorsAndMdxScanner() throws CdMdxScannerException {
        assertEquals("could not start", new CdException("could not start").getError().asMessage(CdLoggingBabylonService.INSTANCE));
        assertEquals("MDX_TIMEOUT", CdError.create(CdMdxErrorCode.TIMEOUT).getCode().getValue());
        assertTrue(CdMdxErrorCode.TIMEOUT.asMessage(CdLoggingBabylonService.INSTANCE).contains("timeout"));
        final CdException wrapped = new CdException(new CdException(CdError.create(CdMdxErrorCode.TIMEOUT)), "wrapped");
        assertTrue(wrapped.isCausedBy(CdMdxErrorCode.TIMEOUT));
        assertFalse(new CdException("x").isCausedBy(CdMdxErrorCode.TIMEOUT));

        final List<CdMdxToken> tokens = new CdMdxScanner().scan("2020 [Year]].2]:[x] -- c\n'it''s' SELECT", "h");
        final List<CdMdxToken> visible = tokens.stream().filter(t -> !t.isInvisible()).toList();
        assertEquals(List.of(CdMdxTokenKind.NUMBER, CdMdxTokenKind.DELIMITED_IDENTIFIER, CdMdxTokenKind.RANGE, CdMdxTokenKind.DELIMITED_IDENTIFIER,
                CdMdxTokenKind.STRING, CdMdxTokenKind.KEYWORD), visible.stream().map(CdMdxToken::getKind).toList());
        assertEquals("Year].2", ((CdMdxDelimitedIdentifierToken) visible.get(1)).getIdentifier());
        assertEquals(2, visible.get(5).getLineNumber());

        final CdMdxScannerException ex = assertThrows(CdMdxScannerException.class, () -> new CdMdxScanner().scan("a\n [b", "h"));
        assertEquals(2, ex.getLocation().lineNumber());
        assertEquals(3, ex.getLocation().from());
        assertTrue(ex.getMessage().contains("line 2"));
    }

    private static ByteArrayInputStream in(String content) {
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }
}
