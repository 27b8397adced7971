/*
 * Provides the file-backed docs repository and the administrator operations that manage its Web
 * Dashboards. The constructor hands the superclass a factory that builds a FileRepository, then
 * opens a startup session under an internal administrator context. That session creates the
 * required global-area nodes and, if asked, auto-installs the bundled Web Dashboards kit, and it
 * is logged out whatever happens. Each public install, restore or delete method first checks
 * doc-administrator rights, opens its own session, does its work and logs out in a finally block.
 * The permission methods grant WRITE to doc administrators and owners, then fall back to per-node
 * rules and an optional bypass.
 */
package rallemex.iccube.gwt.server.reporting.repository.docs;

import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapClusterConfiguration;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingLocation;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsError;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorRuntimeException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntityRepositoryType;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsPermsBypass;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSession;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsErrorHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsLabelHelper;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsZipHelper;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.repository.Node;
import rallemex.iccube.server.repository.NodeIterator;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.server.repository.fs.FileRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class OlapDocsActualRepository extends OlapDocsRepository {

  /**
   * Root path icCube/doc, returned by getDocUrl for every instance.
   */
  public static final OlapPath URL_DOCS_ROOT = OlapPath.create(
      OlapPathEntry.create("icCube"),
      OlapPathEntry.create("doc"));

  /**
   * Read only by the startup request context: auto-install reports true only when this equals
   * DOCS, so the short constructor's null gives false.
   */
  private final @Nullable OlapReportingLocation reportingLocation;
  /**
   * Built in the constructor right after super and bound to this repository; every setup, install
   * and restore call goes through it.
   */
  private final OlapDocsActualRepositorySetupHelper setupNodesHelper;
  
  /**
   * Convenience form with no app context, reporting location, audit manager or MIME configuration,
   * and auto-install off; the cluster configuration then comes from the fallback inside the
   * factory.
   */
  public OlapDocsActualRepository(OlapRuntime runtime,
                                  OlapDirectoriesResolved directories,
                                  File docsLocation) {
    this(runtime, directories, null, null, null, null, docsLocation, false);
  }

  public OlapDocsActualRepository(OlapRuntime runtime,
                                  OlapDirectoriesResolved directories,
                                  @Nullable OlapEngineApplicationContext appContext,
                                  @Nullable OlapReportingLocation reportingLocation,
                                  @Nullable OlapDocsAuditManager auditManager,
                                  @Nullable IcCubeMimeTypesConfiguration mimeTypesConfiguration,
                                  File docsLocation,
                                  boolean autoInstallWebReporting) {
    // The factory reads constructor parameters (appContext, runtime, docsLocation), not fields,
    // because no field of this class is assigned until super returns.
    super(auditManager, mimeTypesConfiguration, mimeTypes -> {
      OlapLoggers.DOC_REPOSITORY.info("[docs] create docs (file) repository");

      OlapClusterConfiguration cluster;
      if (appContext != null) {
        cluster = appContext.getClusterConfiguration();
      } else {
        // Fallback cluster configuration, used whenever no application context is supplied.
        cluster = new OlapClusterConfiguration(false);
      }

      return FileRepository.create(
          runtime.getVfs(),
          cluster,
          mimeTypes,
          docsLocation,
          true);
    });

    // Must be set before the startup session is created, since the startup context's
    // isWebDashboardsAutoInstall reads it.
    this.reportingLocation = reportingLocation;

    OlapLoggers.DOC_REPOSITORY.info("[docs] repository initial setup");
    // The helper has to exist before the setup calls below, which all go through it.
    setupNodesHelper = new OlapDocsActualRepositorySetupHelper(this);

    try {
      OlapLoggers.DOC_REPOSITORY.info("[docs] repository Web Dashboards setup");
      // The temp directory comes from the resolved directories, because no user request exists at
      // startup.
      OlapDocsSession session = createStartupSession(directories.getTmpDirectory());
      try {
        // Runs on the same session before the optional auto-install, so the global-area nodes are
        // in place first.
        setupNodesHelper.setupRequiredGlobalAreaNodesMF(session, runtime);

        if (autoInstallWebReporting) {
          autoInstallWebDashboards(session, runtime);
        }
      } finally {
        // Logging out in finally frees the startup session even when setup throws.
        session.logout();
      }
    } catch (OlapDocsErrorException ex) {
      throw new OlapDocsErrorRuntimeException(
          "Docs repository Web Dashboards setup error (please consult your system administrator)", ex);
    } catch (RepositoryException ex) {
      // When the repository exception carries an OlapDocsError, that error is kept as the cause of
      // the runtime exception; otherwise a generic message is used.
      OlapDocsError cause = OlapDocsErrorHelper.extractCause(ex);
      if (cause != null) {
        throw new OlapDocsErrorRuntimeException(ex, cause);
      }
      throw new OlapDocsErrorRuntimeException(
          "Docs repository Web Dashboards setup error (please consult your system administrator)", ex);
    }
  }

  @Override
  public OlapDocsEntityRepositoryType getType() {
    return OlapDocsEntityRepositoryType.WEB_DOCS;
  }

  @Override
  public OlapPath getDocUrl() {
    return URL_DOCS_ROOT;
  }

  @Override
  protected @Nullable OlapDocsActualRepositorySetupHelper setupNodesHelper() {
    return setupNodesHelper;
  }

  /**
   * Returns an open session that the caller must log out, as the constructor does in its finally
   * block.
   */
  public OlapDocsSession createStartupSession(File tmpDirectory) throws OlapDocsErrorException {
    IOlapDocsRequestContext reqContext = createStartupRequestContext(tmpDirectory);
    OlapDocsSession session = createSession(reqContext, false);
    return session;
  }

  /**
   * Every admin flag is true, so doGetLabelNodePermissions and doGetDocNodePermissions return
   * WRITE at their first check for this context.
   */
  private IOlapDocsRequestContext createStartupRequestContext(File tmpDirectory) {
    return new IOlapDocsRequestContext() {
      @Override
      public boolean isWebDashboardsAutoInstall() {
        return OlapDocsActualRepository.this.reportingLocation == OlapReportingLocation.DOCS;
      }

      @Override
      public OlapPrincipal getUser() {
        // A new internal principal is built on each call; nothing is cached.
        return new OlapInternalPrincipal("icCube", "administrator", Locale.ENGLISH);
      }

      @Override
      public boolean isAdministrator() {
        return true;
      }

      @Override
      public boolean isDocAdministrator() {
        return true;
      }

      @Override
      public boolean isAppCreator() {
        return true;
      }

      @Override
      public File getTmpDirectory() {
        return tmpDirectory;
      }
    };
  }

  /**
   * The lock is the OlapDocsRepository class object, so auto-installs from all repository
   * instances in the JVM run one at a time. The inherited shutdown flag is checked inside the
   * lock, so a shutdown set while waiting is still seen.
   */
  private void autoInstallWebDashboards(OlapDocsSession session, OlapRuntime runtime) {
    synchronized (OlapDocsRepository.class) {
      if (shutdown.get()) {
        OlapLoggers.DOC_REPOSITORY.info("[docs] Web Dashboards auto-install shutdown");
        return;
      }

      try {
        setupNodesHelper.autoInstallWebDashboards(session, runtime.getWebDashboardsKit());
      } catch (OlapDocsErrorException ex) {
        // Thrown as unchecked, so it leaves the constructor without passing through its
        // OlapDocsErrorException handler.
        throw new OlapDocsErrorRuntimeException("[docs] Web Dashboards auto-install error", ex);
      }
    }
  }

  /**
   * The timestamp names the backup to restore; the helper also receives this repository.
   */
  public void restoreWebDashboards(IOlapDocsRequestContext repReqCtxt, String timestamp) throws OlapDocsErrorException {
    if (!repReqCtxt.isDocAdministrator()) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_NOT_AUTH);
    }

    OlapDocsSession session = createSession(repReqCtxt, false);
    try {
      setupNodesHelper.installWebDashboardsFromBackup(this, session, timestamp);
    } finally {
      session.logout();
    }
  }

  public void deleteAllWebDashboardsBackups(IOlapDocsRequestContext repReqCtxt) throws OlapDocsErrorException {
    if (!repReqCtxt.isDocAdministrator()) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_NOT_AUTH);
    }

    OlapDocsSession session = createSession(repReqCtxt, false);
    try {
      // Each child of the backups node is one backup. Removing a child deletes that backup and
      // everything under it.
      Node backups = session.getNodeRootReportAppBackups(false);
      try (NodeIterator children = backups.getNodes()) {
        while(children.hasNext()) {
          Node child = children.nextNode();
          session.removeItem(child.getPath());
          // Committing after each removal means a failure partway through keeps the backups
          // already deleted.
          session.commit();
        }
      }
    } catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    } catch (IOException ex) {
      throw new OlapDocsErrorException(ex);
    } finally {
      session.logout();
    }
  }

  /**
   * With active true the live report-app root is removed and timestamp is ignored. With active
   * false the backup named by timestamp is removed, and a null timestamp removes nothing.
   */
  public void deleteWebDashboards(IOlapDocsRequestContext repReqCtxt,
                                  boolean active,
                                  @Nullable String timestamp) throws OlapDocsErrorException {
    if (!repReqCtxt.isDocAdministrator()) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_NOT_AUTH);
    }

    OlapDocsSession session = createSession(repReqCtxt, false);
    try {
      Node reportingNode;
      if (active) {
        reportingNode = session.getNodeRootReportApp(false);
      } else {
        Node backups = session.getNodeRootReportAppBackups(false);
        if (timestamp != null) {
          reportingNode = backups.getNode(OlapPathEntry.create(timestamp));
        } else {
          reportingNode = null;
        }
      }
      // A null node means there is nothing to remove, so no commit is made.
      if (reportingNode != null) {
        session.removeItem(reportingNode.getPath());
        session.commit();
      }
    } catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    } finally {
      session.logout();
    }
  }

  /**
   * The uploaded stream is copied to a temp file before the helper installs it, optionally keeping
   * a backup as the flag says.
   */
  public void installWebDashboards(IOlapDocsRequestContext repReqCtxt,
                                   String file,
                                   InputStream in,
                                   boolean backup) throws OlapDocsErrorException, IOException {
    if (!repReqCtxt.isDocAdministrator()) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_NOT_AUTH);
    }

    OlapDocsSession session = createSession(repReqCtxt, false);

    File tmpDirectory = repReqCtxt.getTmpDirectory();
    // The session is opened first because the upload helper needs it.
    File uploadedFile = OlapDocsZipHelper.uploadZipToTmp(session, tmpDirectory, in);
    try {
      setupNodesHelper.installWebDashboards(session, file, uploadedFile, backup);
    } finally {
      // The temp copy is deleted before logout, whether or not the install succeeded.
      CdVFileSystemUtils.deleteQuietly(uploadedFile);
      session.logout();
    }
  }

  /**
   * The kit file is passed to the helper as given; no temp copy is made.
   */
  public void installWebDashboardsFromKit(IOlapDocsRequestContext repReqCtxt, File kit) throws OlapDocsErrorException {
    if (!repReqCtxt.isDocAdministrator()) {
      throw new OlapDocsErrorException(OlapDocsErrorCode.INSTALL_IC3_DASHBOARDS_NOT_AUTH);
    }

    OlapDocsSession session = createSession(repReqCtxt, false);
    try {
      setupNodesHelper.installWebDashboardsFromKit(session, kit);
    } finally {
      session.logout();
    }
  }

  /**
   * A computed permission always wins, and the bypass only fills a null result: READ gives READ,
   * WRITE gives WRITE, any other value leaves null. For example, a non-admin, non-owner user with
   * no stored permission gets null, or READ when the bypass is READ.
   */
  @Override
  public @Nullable OlapDocsPermissions getLabelNodePermissions(OlapDocsSessionR session,
                                                               Node node,
                                                               @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
    OlapDocsPermissions perms = doGetLabelNodePermissions(session, node);
    if (perms == null) {
      if (reportApp != null) {
        if (reportApp == OlapDocsPermsBypass.READ) {
          perms = OlapDocsPermissions.READ;
        } else if (reportApp == OlapDocsPermsBypass.WRITE) {
          perms = OlapDocsPermissions.WRITE;
        }
      }
    }
    return perms;
  }

  /**
   * Checks run in order: doc administrator gets WRITE, a matching owner gets WRITE, otherwise the
   * session's stored permission for the node path is returned, which may be null.
   */
  private static @Nullable OlapDocsPermissions doGetLabelNodePermissions(OlapDocsSessionR session,
                                                                         Node node) throws OlapDocsErrorException {
    IOlapDocsRequestContext requestContext = session.requestContext();
    if (requestContext.isDocAdministrator()) {
      return OlapDocsPermissions.WRITE;
    }

    OlapPrincipal user = requestContext.getUser();
    try {
      String owner = node.getOwner(session.getUsers());
      // A null or blank owner never matches, so an ownerless node gives nobody WRITE through this
      // check.
      if (CdStringUtils.isNotNullAndNotBlank(owner) && owner.equals(user.getName())) {
        return OlapDocsPermissions.WRITE;
      }

      OlapDocsPermissions permissions = session.getPermissions(node.getPath());
      return permissions;
    } catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

  /**
   * Same bypass rule as for label nodes, but the base permission comes from the node's sharings.
   */
  @Override
  public @Nullable OlapDocsPermissions getDocNodePermissions(OlapDocsSessionR session,
                                                             Node node,
                                                             @Nullable OlapDocsPermsBypass reportApp) throws OlapDocsErrorException {
    OlapDocsPermissions perms = doGetDocNodePermissions(session, node);
    if (perms == null) {
      if (reportApp != null) {
        if (reportApp == OlapDocsPermsBypass.READ) {
          perms = OlapDocsPermissions.READ;
        } else if (reportApp == OlapDocsPermsBypass.WRITE) {
          perms = OlapDocsPermissions.WRITE;
        }
      }
    }
    return perms;
  }

  /**
   * Doc administrators and owners get WRITE as for labels. Then sharings, and then inherited label
   * permissions, are tried.
   */
  private static @Nullable OlapDocsPermissions doGetDocNodePermissions(OlapDocsSessionR session,
                                                                       Node node) throws OlapDocsErrorException {
    IOlapDocsRequestContext requestContext = session.requestContext();
    if (requestContext.isDocAdministrator()) {
      return OlapDocsPermissions.WRITE;
    }

    OlapPrincipal user = requestContext.getUser();
    try {
      String owner = node.getOwner(session.getUsers());
      if (CdStringUtils.isNotNullAndNotBlank(owner) && owner.equals(user.getName())) {
        return OlapDocsPermissions.WRITE;
      }

      // The first sharing whose role equals the user's docs role returns at once. An everybody
      // sharing is only kept and used when no role matches, and the last one found wins. Example:
      // for [everybody:READ, roleX:WRITE] and user role roleX, the result is WRITE.
      List<OlapDocsSharing> sharings = OlapDocsHelper.unmarshallSharings(node);
      OlapDocsSharing everybodySharing = null;
      for (OlapDocsSharing sharing : sharings) {
        boolean isEverybody = OlapDocsHelper.isSharingEverybody(sharing);
        if (isEverybody) {
          everybodySharing = sharing;
        } else {
          if (user.getRoleNameForDocs().equals(sharing.getRoleName())) {
            return sharing.getPermissions();
          }
        }
      }
      if (everybodySharing != null) {
        return everybodySharing.getPermissions();
      }

      // When inheritance is on, the parent label's permissions are used. Otherwise null is
      // returned, and getDocNodePermissions may then apply the bypass.
      if (node.isApplyInheritedPermissions()) {
        return OlapDocsLabelHelper.getLabelNodePermissions(session, node.getParent());
      }
      return null;
    } catch (RepositoryException ex) {
      throw new OlapDocsErrorException(ex);
    }
  }

}
