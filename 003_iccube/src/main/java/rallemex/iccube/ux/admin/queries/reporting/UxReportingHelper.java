/*
 * Static helpers that manage the web dashboards app held in the WEB_DOCS docs repository: install
 * it from an uploaded stream or from the runtime kit file, restore a backup, delete backups or
 * dashboards, and compare the kit version with the installed one. Each action method takes the
 * WEB_DOCS repository from the query context and creates a docs request context with
 * createDocsRequestContext(null, true). It then delegates to one repository call. It turns an
 * OlapDocsErrorException into a logged error reply instead of throwing. No state is kept between
 * calls. The version check is different: it only answers when reporting is configured to live in
 * docs, and it uses the default repository with createRepositoryContext.
 */
package rallemex.iccube.ux.admin.queries.reporting;

import com.vdurmont.semver4j.Semver;

import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingLocation;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsError;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxFileUploadReply;
import rallemex.iccube.ux.common.reply.UxMessageReplyPayload;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

public abstract class UxReportingHelper {

  /**
   * The private constructor, together with the abstract modifier, means the class is used only
   * through its static methods.
   */
  private UxReportingHelper() { }
  
  /**
   * Reads the "backup" request flag and installs the uploaded dashboards stream under the given
   * filename. A docs error or a parser error is turned into a localized upload error message. An
   * IOException raised while reading the stream is not caught and reaches the caller.
   */
  public static UxFileUploadReply installDashboards(UxQueryContext context, UxServerRequestParams params, String filename, InputStream in) throws IOException {
    try {
      // setup the contexts
      boolean withBackup = params.getBooleanParameter("backup");
      OlapDocsActualRepository repository = context.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
      IOlapDocsRequestContext docsContext = context.createDocsRequestContext(null,true);
      // process
      repository.installWebDashboards( docsContext, filename, in, withBackup );
      // return
      return UxFileUploadReply.success();
    }
    catch (OlapDocsErrorException | UxQueryParserException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] reporting app. installation error", ex);
      // Both caught exception types expose getError(), so one handler renders the message through
      // the context's Babylon service.
      return UxFileUploadReply.error( ex.getError().asMessage(context.getOlapBabylonService()) );
    }
  }
  
  /**
   * Installs from the kit file the runtime provides. When that file is absent or is not a regular
   * file, the method returns a success reply whose payload is the localized "kit missing" message,
   * not an error reply, so callers must inspect the payload.
   */
  public static UxReply installDashboardsFromKit(UxQueryContext context) {
    IcCubeServerApplicationContext appContext = context.getApplicationContext();
    OlapRuntime runtime = appContext.getRuntime();
    File file = runtime.getWebDashboardsKit();
    if( file != null && file.isFile() ) {
      try {
        // setup the contexts
        OlapDocsActualRepository repository = context.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
        IOlapDocsRequestContext docsContext = context.createDocsRequestContext(null,true);
        // process
        repository.installWebDashboardsFromKit(docsContext, file);
        // return
        return UxReply.actionSuccess();
      }
      catch (OlapDocsErrorException ex) {
        OlapLoggers.UX_REQUEST.error("[UX] dashboards app. installation error", ex);
        return UxReply.error(context, ex.getError());
      }
    }
    else {
      return UxReply.success(new UxMessageReplyPayload(
           new OlapDocsError(OlapDocsErrorCode.REPORT_WEB_DASHBOARDS_KIT_MISSING).asMessage(context.getOlapBabylonService())
      ));
    }
  }

  /**
   * Restores the web dashboards from the backup chosen by timestamp. The timestamp is passed to
   * the repository unchanged; repository errors become an error reply, anything else is an action
   * success.
   */
  public static UxReply restoreDashboardsTo(UxQueryContext context, String timestamp) {
    // setup the contexts
    OlapDocsActualRepository repository = context.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
    IOlapDocsRequestContext docsContext = context.createDocsRequestContext(null,true);
    // process
    try {
      repository.restoreWebDashboards(docsContext, timestamp);
    }
    catch (OlapDocsErrorException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] dashboards app. restore error", ex);
      return UxReply.error(context, ex.getError());
    }
    // return
    return UxReply.actionSuccess();
  }
  
  /**
   * Removes every web dashboards backup through the repository. Failures become an error reply.
   */
  public static UxReply deleteAllDashboardsBackups(UxQueryContext context) {
    // setup the contexts
    OlapDocsActualRepository repository = context.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
    IOlapDocsRequestContext docsContext = context.createDocsRequestContext(null,true);
    // process
    try {
      repository.deleteAllWebDashboardsBackups(docsContext);
    }
    catch (OlapDocsErrorException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] dashboards app. delete all backups error", ex);
      return UxReply.error(context, ex.getError());
    }
    // return
    return UxReply.actionSuccess();
  }
  
  /**
   * Passes active and the nullable timestamp straight to the repository, which decides which
   * dashboards they select.
   */
  public static UxReply deleteDashboards(UxQueryContext context, boolean active, @Nullable String timestamp) {
    // setup the contexts
    OlapDocsActualRepository repository = context.getDocsRepository(UxDocsRepositoryType.WEB_DOCS);
    IOlapDocsRequestContext docsContext = context.createDocsRequestContext(null,true);
    // process
    try {
      repository.deleteWebDashboards(docsContext, active, timestamp);
    }
    catch (OlapDocsErrorException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] dashboards app. delete error", ex);
      return UxReply.error(context, ex.getError());
    }
    // return
    return UxReply.actionSuccess();
  }

  /**
   * Reporting counts as "in docs" only when a reporting configuration exists and its location is
   * DOCS. A null configuration or a null location yields false.
   */
  public static boolean isReportingInDocs(UxQueryContext context) {
    IcCubeServerApplicationContext appContext = context.getApplicationContext();
    IcCubeServerConfiguration configuration = appContext.getConfiguration();
    OlapReportingComponentConfiguration reportingConfiguration = configuration.getReportingConfiguration();
    OlapReportingLocation reportingLocation = (reportingConfiguration != null? reportingConfiguration.getLocation() : null);
    return (reportingLocation == OlapReportingLocation.DOCS);
  }
  
  @Nullable
  public static UxReportingVersionInfo availableDashboardsVersion(UxQueryContext context) {
    if( !UxReportingHelper.isReportingInDocs(context) ) {
      return null;
    }
    // initialize
    OlapDocsActualRepository repository = context.getDocsRepository();
    IOlapDocsRequestContext repReqCtxt = context.createRepositoryContext( true );
    // installed dashboards version
    OlapDocsDashboardsVersion installedVersion = repository.getInstalledDashboardsVersion(repReqCtxt);
    // Logged before any null check, so a missing installed version shows as "<null>" in the log.
    OlapLoggers.DOC_REPOSITORY.info("[dashboards] installed version ["+(installedVersion != null? installedVersion.version : "<null>")+"]");
    // kit dashboards version
    IcCubeServerApplicationContext appContext = context.getApplicationContext();
    OlapRuntime runtime = appContext.getRuntime();
    OlapRuntimeDashboardsVersion kitVersion = runtime.getWebDashboardsVersion();
    OlapLoggers.DOC_REPOSITORY.info("[dashboards] kit version ["+(kitVersion != null? kitVersion : "<null>")+"]");
    if( kitVersion == null ) {
      return null;
    }
    // return
    if( installedVersion == null ) {
      return new UxReportingVersionInfo(kitVersion.getVersionWithTimestamp(), "n/a", true);
    }
    else {
      Semver installedSemver = installedVersion.version;
      // The installed version is already a Semver; only the kit string is parsed here. An
      // unparsable string makes the Semver constructor throw, and that exception is not caught in
      // this method.
      Semver kitSemver = new Semver(kitVersion.version, Semver.SemverType.LOOSE);
      boolean isNewer = kitSemver.isGreaterThan(installedSemver);
      return new UxReportingVersionInfo(
          kitVersion.getVersionWithTimestamp(), installedVersion.getVersionWithTimestamp(), isNewer
      );
    }
  }
  
}
