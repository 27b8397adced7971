/*
 * Imports an uploaded zip archive into the docs repository under a destination label. The upload
 * is first copied to a temporary file, and then each file entry is read. An entry's folder path
 * becomes a label resolved below the destination, its file name becomes the document, and the
 * document's content is read from the current entry of the zip stream. When the destination lies
 * under the dashboards gizmo folder, entry paths go through a migration step that can rename or
 * skip .icc-meta entries. All writes use the session without saving and are committed once after
 * the last entry.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.common.fs.SafeZipEntry;
import rallemex.common.fs.SafeZipInputStream;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.reporting.OlapDocsReportHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.PathHelper;
import rallemex.iccube.server.repository.RepositoryException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.eclipse.jetty.util.IO;
import org.jetbrains.annotations.Nullable;

public abstract class OlapDocsZipHelper {
    /**
     * Sentinel returned by migrateDashboards to mean skip this entry; it is compared by identity,
     * so only this instance carries that meaning.
     */
    private static OlapPath MIGRATE_DASHBOARD_IGNORE = OlapPath.create(OlapPathEntry.create("$ignore$"));

    private OlapDocsZipHelper() {
    }

    public static void importZipFile(OlapDocsRepository repository,
                                     OlapDocsSession session,
                                     File tmpDirectory,
                                     boolean overwrite,
                                     OlapPath dest,
                                     String docName,
                                     InputStream uploadedZipFile) throws OlapDocsErrorException,
            IOException,
            RepositoryException {
        // The destination must exist as a label and be writable before the upload is copied or
        // read.
        Node<?> destNode = OlapDocsLabelHelper.getExistingLabelNodeByUuid(session.asNoSave(), dest);
        OlapDocsLabelHelper.assertLabelNodeWritable(session.asNoSave(), destNode);

        PathHelper pathHelper = new PathHelper(OlapPath.ROOT);
        OlapPath dashboards = pathHelper.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(false,
                OlapDocsGizmoEntityType.DASHBOARD);
        // Migration applies to any destination whose path starts with the dashboards gizmo entity
        // path.
        boolean migrateDashboards = dest.startsWith(dashboards);
        if (migrateDashboards) {
            if (OlapLoggers.DOC_REPOSITORY.isWarnEnabled()) {
                OlapLoggers.DOC_REPOSITORY.warn("[docs] migrate DASHBOARDS");
            }
        }

        // The zip is read from this temporary file rather than from the upload stream, and the
        // file is removed in the finally block even when the import fails.
        File backup = uploadZipToTmp(session, tmpDirectory, uploadedZipFile);
        // Entries are read one after another from this stream, and importDoc consumes the current
        // entry's data from it.
        try (SafeZipInputStream in = new SafeZipInputStream(Files.newInputStream(backup.toPath()), tmpDirectory.toPath())) {
            SafeZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                // Directory entries carry no document; folders come into being through the label
                // path of each file entry.
                if (!zipEntry.isDirectory()) {
                    if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                        OlapLoggers.DOC_REPOSITORY.debug("[docs] << " + zipEntry.getName());
                    }

                    // do label name
                    OlapPath docLabelName = getDocLabelName(zipEntry);

                    // do doc name
                    OlapDocsDoc docDocName = createDoc(repository, zipEntry);

                    // The migration check receives the label path with the document caption
                    // appended, so the decision rests on the entry's last segment, such as
                    // folder/.icc-meta.
                    if (migrateDashboards && docLabelName != null) {
                        OlapPath path = migrateDashboards(docLabelName
                                .append(OlapPathEntry.create(docDocName.getDocCaption())));

                        // The entry is skipped and nothing is imported for it.
                        if (path == MIGRATE_DASHBOARD_IGNORE) {
                            continue;
                        }

                        // A migrated path replaces both the label (its parent) and the document
                        // name (its last segment); null keeps the names taken from the zip.
                        if (path != null) {
                            // redo the label
                            docLabelName = path.getParent();
                            // redo the doc name
                            docDocName = OlapDocsDocHelper.createDoc(repository, path.getName());
                        }
                    }

                    OlapPath docLabelUuid;
                    // With no label path, the document goes straight into the destination label.
                    if (docLabelName == null) {
                        docLabelUuid = dest;
                    } else {
                        // The label path is resolved below dest, and the resulting label's UUID
                        // becomes the target for the document.
                        OlapDocsLabel label = repository.getOrCreateLabel(session.asNoSave(),
                                dest,
                                docLabelName);
                        docLabelUuid = OlapPath.createFromUUID(label.getLabelUuid());
                    }

                    repository.importDoc(session.asNoSave(),
                            overwrite,
                            docLabelUuid,
                            docDocName,
                            in);
                }
            }

            // A single commit follows all entries, so an exception from any entry skips it.
            session.commit();

        } finally {
            backup.delete();
        }
    }

    /**
     * There are three outcomes. A name that is exactly .icc-meta, inside a path containing the
     * report extension, moves to a target derived from its parent path. Other names ending in
     * .icc-meta give the ignore sentinel. Everything else, including a bare .icc-meta outside a
     * report path, gives null, meaning the path is kept.
     */
    private static OlapPath migrateDashboards(OlapPath from) {
        OlapPath fromPath = from;
        String name = from.getName().getName();
        if (name.endsWith(".icc-meta")) {
            OlapLoggers.DOC_REPOSITORY.info("[docs] -- [X] " + fromPath.toSimplePath());
            if (name.equals(".icc-meta")) {
                String fromPathS = fromPath.toSimplePath();

                // The extension is searched for anywhere in the path text, not only at its end.
                if (!fromPathS.contains(OlapDocsReportHelper.REPORT_EXTENSION.getName())) {
                    OlapLoggers.DOC_REPOSITORY.info("[docs] << [X] " + fromPath.toSimplePath());
                    OlapLoggers.DOC_REPOSITORY.info("[docs] >> [X] " + fromPath.toSimplePath());

                    return null; // no migration
                }

                // The target is built from the parent path via addToLast with .icc-meta, replacing
                // the bare .icc-meta entry name.
                OlapPath toPath = fromPath.getParent().addToLast(".icc-meta");

                OlapLoggers.DOC_REPOSITORY.info("[docs] << [X] " + fromPath.toSimplePath());
                OlapLoggers.DOC_REPOSITORY.info("[docs] >> [X] " + toPath.toSimplePath());

                return toPath;
            }
            OlapLoggers.DOC_REPOSITORY.info("[docs] << [X] *** ignored ***");
            return MIGRATE_DASHBOARD_IGNORE;
        }

        return null;
    }

    /**
     * Copies the whole stream into a new temporary zip file and returns it; the caller owns the
     * file and must delete it. On a copy failure the partial file is removed before the exception
     * is passed on.
     */
    public static File uploadZipToTmp(OlapDocsSession session,
                                      File tmpDirectory,
                                      InputStream in) throws IOException {
        File backup = session.createTmpFileForUpload(tmpDirectory, "zip");

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(backup))) {
            IO.copy(in, out);
            return backup;
        } catch (IOException ex) {
            CdVFileSystemUtils.deleteQuietly(backup);
            throw ex;
        }
    }

    /**
     * The entry name is read as a zip path, and its parent becomes the label path; when this is
     * null, the caller uses the destination itself.
     */
    @Nullable
    private static OlapPath getDocLabelName(SafeZipEntry zipEntry) {
        OlapPath path = OlapPath.createFromZipPath(zipEntry.getName());
        OlapPath parentPath = path.getParent();
        return parentPath;
    }

    /**
     * The document is named after the last segment of the entry path, for example report for
     * folder/report.
     */
    private static OlapDocsDoc createDoc(OlapDocsRepository repository,
                                         SafeZipEntry zipEntry) {
        OlapPath path = OlapPath.createFromZipPath(zipEntry.getName());
        return OlapDocsDocHelper.createDoc(repository, path.getName());
    }
}
