/*
 * Creates the fixed folder tree of the reporting document area, seeds shared MDX queries and the
 * app-local config files, creates per-user home folders, and runs web dashboards installs one at a
 * time. setupRequiredGlobalAreaNodesMF creates folders top-down because each folder is added under
 * a parent that is looked up first. Every create step checks for the node, tries to add it and, if
 * the add throws, checks again so that a node created at the same time by another thread counts as
 * success. All install entry points synchronize on one lock per helper instance and hand the real
 * work to the session.
 */
package rallemex.iccube.gwt.server.reporting.repository.docs;

import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.NodeIterator;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.server.repository.fs.FileNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class OlapDocsActualRepositorySetupHelper {

  private final OlapDocsActualRepository repository;
  /**
   * Shared by installWebDashboards, installWebDashboardsFromKit, autoInstallWebDashboards and
   * installWebDashboardsFromBackup, so no two installs run at once through the same helper
   * instance.
   */
  private final Object installWebReportingLOCK = new Object();

  public OlapDocsActualRepositorySetupHelper(OlapDocsActualRepository repository) {
    this.repository = repository;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // should be thread-safe
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public void setupRequiredGlobalAreaNodesMF(OlapDocsSession session,
                                             OlapRuntime runtime) throws OlapDocsErrorException, RepositoryException {
    // setup IC3 Reporting folders
    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_PATH(false), false);
    // Each call expects the previous path's folder to exist already, because
    // setupRequiredGlobalAreaNodeMF adds the new directory under its parent node; reordering these
    // lines could make a child be created before its parent.
    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_APP_PATH(false), false);
    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(false), false);
    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_APP_LOCAL_PATH(false), false);
    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_DATA_PATH(), false);

    setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_GIZMOS_PATH(false), false);
    // Each of these four entity types gets a base folder, a shared folder readable by everybody
    // and a users folder holding the per-user home folders.
    OlapDocsGizmoEntityType[] types = {OlapDocsGizmoEntityType.APPLICATION, OlapDocsGizmoEntityType.DASHBOARD, OlapDocsGizmoEntityType.GADGET,
      OlapDocsGizmoEntityType.QUERY
    };
    // Evaluated before the loop below creates the QUERY folder, so it is true only on a first
    // setup and shared MDX queries are seeded once rather than copied again on every startup.
    boolean createMdxQueries = !session.nodeExists(session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(false, OlapDocsGizmoEntityType.QUERY));
    for (final OlapDocsGizmoEntityType type : types) {
      setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(false, type), false);
      setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(false, type), true);
      setupRequiredGlobalAreaNodeMF(session, session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(false, type), false);
    }

    if (createMdxQueries) {
      // Errors here are logged and swallowed, so a failed query copy does not stop the config
      // files below from being created.
      populateMdxQueries(session, runtime);
    }

    // Each config file is written only if it is missing, so an existing file is never overwritten
    // on later calls.
    populateRootReportAppLocalMF(session, runtime, "ic3report-config.js");
    populateRootReportAppLocalMF(session, runtime, "ic3report-config.json5");
  }

  /**
   * Catches any exception from the copy and only logs it, so seeding the queries is best effort
   * and never fails the surrounding setup.
   */
  private void populateMdxQueries(OlapDocsSession session,
                                  OlapRuntime runtime) {
    try {
      unsafePopulateMdxQueries(session, runtime);
    } catch (Exception ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] MDX queries initialization error", ex);
    }
  }

  /**
   * Copies the install MDX queries directory into the shared QUERY folder. It does nothing,
   * logging only at debug level, when the directory is null, does not exist or is not a folder.
   */
  private void unsafePopulateMdxQueries(OlapDocsSession session,
                                        OlapRuntime runtime) throws IOException, RepositoryException {
    if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
      OlapLoggers.DOC_REPOSITORY.debug("[docs] MDX queries : initializing");
    }
    File mdxQueries = runtime.getInstallMdxQueriesDirectory();
    if (mdxQueries == null) {
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
        OlapLoggers.DOC_REPOSITORY.debug("[docs] MDX queries : nop (null)");
      }
      return;
    }
    if (!mdxQueries.exists()) {
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
        OlapLoggers.DOC_REPOSITORY.debug("[docs] MDX queries : nop (does not exist) [" + mdxQueries.getAbsolutePath() + "]");
      }
      return;
    }
    if (!mdxQueries.isDirectory()) {
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
        OlapLoggers.DOC_REPOSITORY.debug("[docs] MDX queries : nop (not a folder) [" + mdxQueries.getAbsolutePath() + "]");
      }
      return;
    }
    if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
      OlapLoggers.DOC_REPOSITORY.debug("[docs] MDX queries : populating from [" + mdxQueries.getAbsolutePath() + "]");
    }
    OlapPath path = session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(false, OlapDocsGizmoEntityType.QUERY);
    Node node = session.getNode(path);
    // The copy works on the file system under the node, so it happens only when the repository
    // node is file backed; for any other node type nothing is copied and no error is raised.
    if (node instanceof FileNode) {
      FileNode fileNode = (FileNode) node;
      CdVFileSystemUtils.copyDirectory(mdxQueries, fileNode.file().__getUnderlying());
    }
  }

  /**
   * Adds one directory if it is missing. The "<everybody>" READ sharing is applied only by the
   * caller whose addDirectory succeeded; a caller that loses the race returns without touching
   * permissions.
   */
  private void setupRequiredGlobalAreaNodeMF(OlapDocsSession session,
                                             OlapPath path,
                                             boolean withEverybodyRead) throws RepositoryException {
    if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
      OlapLoggers.DOC_REPOSITORY.debug("[docs] internal ?? " + path);
    }
    if (!session.nodeExists(path)) {
      OlapPath parent = path.getParent();
      // A path with no parent is created directly under the repository root path.
      Node<?> where = session.getNode(parent == null ? session.NODE_ROOT_PATH(false) : parent);
      final Node<?> added;
      try {
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
          OlapLoggers.DOC_REPOSITORY.debug("[docs] internal ++ " + path);
        }
        added = where.addDirectory(path.getName().toPath());
      } catch (RepositoryException ex) {
        // Another thread may have added it
        if (session.nodeExists(path)) {
          if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] internal -- " + path);
          }
          return;
        }
        // Bad error : not added, nor added by another thread
        throw ex;
      }
      if (withEverybodyRead) {
        added.updatePermissions(List.of(new OlapDocsSharing("<everybody>", OlapDocsPermissions.READ)));
      }
    }
  }

  /**
   * Picks the built-in default text for the two known config names; any other name returns without
   * creating anything. The content is passed as a supplier, so the kit zip is read only when the
   * file is actually missing, and the kit's version wins over the built-in text whenever the kit
   * has one.
   */
  private void populateRootReportAppLocalMF(OlapDocsSession session,
                                            OlapRuntime runtime,
                                            String config) throws OlapDocsErrorException, RepositoryException {
    String content;
    // The JavaScript default adds the amCharts4 and echarts plugin entries to options.plugins only
    // when mode is "production".
    if ("ic3report-config.js".equals(config)) {
      content = "" +
          "const ic3config = function (mode, options, context) {\n" +
          "\n" +
          "    console.log(\"[ic3-config] mode [\" + mode + \"] processing the options\", options, context);\n" +
          "\n" +
          "    if (mode === \"production\") {\n" +
          "\n" +
          "        options.plugins = options.plugins || [];\n" +
          "\n" +
          "        options.plugins.push({\n" +
          "            url: \"plugins/amcharts4/remoteEntry.js\",\n" +
          "            scope: \"amCharts4\",\n" +
          "            module: \"./PluginDefinition\",\n" +
          "        });\n" +
          "\n" +
          "        options.plugins.push({\n" +
          "            url: \"plugins/echarts/remoteEntry.js\",\n" +
          "            scope: \"echarts\",\n" +
          "            module: \"./PluginDefinition\",\n" +
          "        });\n" +
          "\n" +
          "    }\n" +
          "\n" +
          "}";
    } else if ("ic3report-config.json5".equals(config)) {
      // The JSON5 default lists the same two plugins, with no mode check.
      content = "{\n" +
          "  plugins: [\n" +
          "    {\n" +
          "      url: \"plugins/amcharts4/remoteEntry.js\",\n" +
          "      scope: \"amCharts4\",\n" +
          "      module: \"./PluginDefinition\",\n" +
          "    },\n" +
          "    {\n" +
          "      url: \"plugins/echarts/remoteEntry.js\",\n" +
          "      scope: \"echarts\",\n" +
          "      module: \"./PluginDefinition\",\n" +
          "    }\n" +
          "  ]\n" +
          "}";
    } else {
      return;
    }

    Node<?> appLocalNode = session.getNodeRootReportAppLocal(false);
    setupReportAppLocalFileEx(session, appLocalNode, OlapPathEntry.create(config), () -> {
      String contentFromKit = getContentFromKit(runtime, config);
      return contentFromKit != null ? contentFromKit : content;
    });
  }

  /**
   * Scans the web dashboards kit zip for the entry named "app-local/" plus the config name, such
   * as "app-local/ic3report-config.json5". It returns null when that entry is absent or when
   * reading fails with an IOException or RuntimeException, and the caller then uses the built-in
   * text.
   */
  @Nullable
  private static String getContentFromKit(OlapRuntime runtime,
                                          String config) {
    try {
      File zip = runtime.getWebDashboardsKit();
      try (InputStream backupIn = Files.newInputStream(zip.toPath())) {
        try (ZipInputStream in = new ZipInputStream(backupIn)) {
          ZipEntry zipEntry;
          while ((zipEntry = in.getNextEntry()) != null) {
            String path = zipEntry.getName();
            if (("app-local/" + config).equals(path)) {
              // The ZipInputStream stops at the end of the current entry, so only this entry's
              // bytes are read. Joining the lines with "\n" turns CRLF line endings into LF and
              // drops any trailing newline.
              List<String> content = IOUtils.readLines(in, StandardCharsets.UTF_8);
              return String.join("\n", content);
            }
          }
        }
      }
    } catch (IOException | RuntimeException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve custom " + config + " error => fallback to default", ex);
    }
    return null;
  }

  /**
   * Adds one file if it is missing and uses the same recheck after a failed add as
   * setupRequiredGlobalAreaNodeMF. The supplier is called once, before the add attempt, and only
   * when the file is absent. The "app-local" segment is added to the path only for the log
   * messages.
   */
  private void setupReportAppLocalFileEx(OlapDocsSession session,
                                         Node<?> appLocalNode,
                                         OlapPathEntry fileName,
                                         Supplier<String> fileContent) throws RepositoryException {
    if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
      OlapLoggers.DOC_REPOSITORY.debug("[docs] internal ?? " + appLocalNode.getPath().append(OlapPathEntry.create("app-local"), fileName));
    }

    if (!appLocalNode.hasNode(fileName)) {
      String fileContentEx = fileContent.get();
      try {
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
          OlapLoggers.DOC_REPOSITORY.debug("[docs] internal ++ " + appLocalNode.getPath().append(OlapPathEntry.create("app-local"), fileName));
        }
        appLocalNode.addFile(fileName.toPath(), true, fileContentEx);
      } catch (RepositoryException ex) {
        // Another thread may have added it
        if (appLocalNode.hasNode(fileName)) {
          if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] internal -- " + appLocalNode.getPath().append(OlapPathEntry.create("app-local"), fileName));
          }
          return;
        }
        // Bad error : not added, nor added by another thread
        throw ex;
      }
    }
  }

  /**
   * Builds the home path as the type's users folder followed by the session user name. It returns
   * null, after logging, if the folder can't be created or can't be read back.
   */
  @Nullable
  public Node<?> setupUserHomeFolder(OlapDocsSession session,
                                     OlapDocsGizmoEntityType type) {
    OlapPath homePath = session.NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(false, type).append(OlapPathEntry.create(session.getUserName()));
    try {
      // a read-only session cannot create the folder
      OlapDocsSession sessionW = session.isReadOnly() ? repository.createStartupSession(session.getTmpDirectory()) : session;
      setupRequiredGlobalAreaNodeMF(sessionW, homePath, false);
    } catch (OlapDocsErrorException | RepositoryException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] could not setup home folder [" + homePath.toErrorPath() + "]", ex);
      return null;
    }
    try {
      // The node is looked up through the caller's session, so the returned node belongs to that
      // session and not to the startup session.
      Node<?> home = session.getNode(homePath);
      return home;
    } catch (RepositoryException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] missing home folder [" + homePath.toErrorPath() + "]", ex);
      return null;
    }
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////
  //                                    Installation                                            //
  ////////////////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public void installWebDashboards(OlapDocsSession session,
                                   String file,
                                   File uploadedFile,
                                   boolean backup) throws OlapDocsErrorException {
    synchronized (installWebReportingLOCK) {
      doInstallWebDashboards(session, file, uploadedFile, backup);
    }
  }

  /**
   * Returns a sibling path named after the node plus " (timestamp)" in yyyy-MM-dd HH-mm-ss form
   * with the US locale; for a node named "app" this gives "app (<timestamp>)".
   */
  public static OlapPath getBackupPath(Node<?> node) throws RepositoryException {
    Node<?> parentNode = node.getParent();
    OlapPathEntry name = node.getName();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
    OlapPathEntry backupName;
    do {
      String now = format.format(new Date());
      backupName = OlapPathEntry.create(name + " (" + now + ")");
    } while (parentNode.hasNode(backupName));
    return parentNode.getPath().append(backupName);
  }

  public void installWebDashboardsFromKit(OlapDocsSession session,
                                          File kit) throws OlapDocsErrorException {
    synchronized (installWebReportingLOCK) {
      // A kit install always passes backup as true and uses the kit's file name.
      doInstallWebDashboards(session, kit.getName(), kit, true);
    }
  }

  /**
   * Checks whether an install is needed and installs while holding the lock, so no other install
   * can fill the app folder between the check and the install. A missing kit, or a kit path that
   * is not a regular file, is only logged. The "done" message is logged even when an exception
   * escapes.
   */
  public void autoInstallWebDashboards(OlapDocsSession session,
                                       File zip) throws OlapDocsErrorException {
    OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install started");
    try {
      synchronized (installWebReportingLOCK) {
        if (requiresWebDashboardsAutoInstall(session)) {
          if (!zip.exists() || !zip.isFile()) {
            OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install missing kit : " + zip.getAbsolutePath());
          } else {
            OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install installing from : " + zip.getAbsolutePath());
            // Backup is false because the check above passes only when the app folder is missing
            // or empty.
            doInstallWebDashboards(session, zip.getName(), zip, false);
          }
        } else {
          OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install not required");
        }
      }
    } finally {
      OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install done");
    }
  }

  /**
   * Returns false when the session's auto-install flag is off or the report root is missing. It
   * returns true when the app folder is missing or has no children, and false when it has any
   * child. Repository and IO errors are logged and rethrown as INSTALL_IC3_DASHBOARDS_ERROR.
   */
  private boolean requiresWebDashboardsAutoInstall(OlapDocsSession session) throws OlapDocsErrorException {
    if (!session.isWebDashboardsAutoInstall()) {
      // nop
      return false;
    }
    try {
      // [/ic3/report][/ic3/report/app] does not exists
      // => not sure how can this happen (other than unit tests) as 'setupRequiredGlobalAreaNodesMF' creates this folder
      if (!session.nodeExists(session.NODE_ROOT_IC3_REPORT_PATH(false))) {
        // nop [WIERD]
        return false;
      }

      if (!session.nodeExists(session.NODE_ROOT_IC3_REPORT_APP_PATH(false))) {
        // yes [WIERD]
        return true;
      }

      Node<?> app = session.getNodeRootReportApp(false);
      // Only the presence of a first child matters; try-with-resources closes the iterator on
      // every return path.
      try (NodeIterator<?> appNodes = app.getNodes()) {
        if (appNodes.hasNext()) {
          // nop
          return false;
        }
        // yes
        return true;
      }
    } catch (RepositoryException | IOException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] Web Dashboards auto-install error", ex);
      throw new OlapDocsErrorException(ex, OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_ERROR, ex.getMessage());
    }
  }

  /**
   * The filter keeps only zip entries whose names start with the app, help, doc or plugins folder
   * name followed by "/". Kit entries at the root or in any other folder are not installed. A
   * RepositoryException from the session is logged and rethrown as INSTALL_IC3_DASHBOARDS_ERROR.
   */
  private void doInstallWebDashboards(OlapDocsSession session,
                                      String file,
                                      File uploadedFile,
                                      boolean backup) throws OlapDocsErrorException {
    try {
      // keep only the app, help, doc and plugins entries of the kit
      Predicate<String> filter =
          zipEntryName -> zipEntryName.startsWith(OlapDocsRepository.NODE_IC3_REPORT_APP_NAME.getName() + "/") ||
              zipEntryName.startsWith(OlapDocsRepository.NODE_IC3_REPORT_HELP_NAME.getName() + "/") ||
              zipEntryName.startsWith(OlapDocsRepository.NODE_IC3_REPORT_DOC_NAME.getName() + "/") ||
              zipEntryName.startsWith(OlapDocsRepository.NODE_IC3_REPORT_PLUGINS_NAME.getName() + "/")
          ;
      session.installWebDashboards(uploadedFile, filter, backup);
    } catch (RepositoryException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] install ic3-reporting error", ex);
      throw new OlapDocsErrorException(ex, OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_ERROR, ex.getMessage());
    }
  }

  public void installWebDashboardsFromBackup(OlapDocsRepository repository,
                                             OlapDocsSession session,
                                             String timestamp) throws OlapDocsErrorException {
    synchronized (installWebReportingLOCK) {
      doInstallWebDashboardsFromBackup(repository, session, timestamp);
    }
  }

  /**
   * The timestamp is passed as-is to the session. Repository errors are wrapped with the same
   * error code as a normal install.
   */
  private void doInstallWebDashboardsFromBackup(OlapDocsRepository repository,
                                                OlapDocsSession session,
                                                String timestamp) throws OlapDocsErrorException {
    try {
      session.installWebDashboardsFromBackup(timestamp);
    } catch (RepositoryException ex) {
      OlapLoggers.DOC_REPOSITORY.error("[docs] install ic3-reporting from backup error", ex);
      throw new OlapDocsErrorException(ex, OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_ERROR, ex.getMessage());
    }
  }
}
