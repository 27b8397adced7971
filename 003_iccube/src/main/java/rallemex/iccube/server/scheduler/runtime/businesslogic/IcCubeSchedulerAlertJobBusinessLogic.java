/*
 * Runs one scheduled alert job. It evaluates the alert statement through the engine and, from the
 * outcome, sends e-mail or SMS notifications. run calls evalAlertMdxExpression, which always
 * yields a run info. A failed evaluation notifies the on-error recipients. An alerted result
 * notifies the normal recipients, optionally with a report attachment made by the print service
 * after checking that the report exists and is readable for the job's role. A failure while
 * building that attachment marks the run info and sends an error notification instead. The job
 * definition and the principal built from it are fixed at construction and used by every step.
 */
package rallemex.iccube.server.scheduler.runtime.businesslogic;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.base.shared.comm.GwtCancelledReply;
import rallemex.iccube.gwt.base.shared.comm.GwtExceptionReply;
import rallemex.iccube.gwt.base.shared.comm.GwtReply;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmosRepository;
import rallemex.iccube.gwt.shared.portlets.qeditor.command.GwtEvalAlertQuery;
import rallemex.iccube.gwt.shared.portlets.qeditor.command.GwtEvalAlertQueryResult;
import rallemex.iccube.notification.IOlapNotificationListener;
import rallemex.iccube.notification.OlapNotificationAlertParams;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintReportBatchJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSize;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSizes;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerAlertJobRunInfo;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJobBusinessLogic;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJobRunInfo;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;

import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Each instance serves one alert job definition, and its only fields are final and set in the
 * constructor, so the outcome of a run is carried entirely by the returned run info.
 */
public class IcCubeSchedulerAlertJobBusinessLogic implements IcCubeSchedulerJobBusinessLogic<IcCubeSchedulerAlertJobDefinition> {

  private final IcCubeSchedulerAlertJobDefinition jobDefinition;
  /**
   * Internal principal used for all engine work: its tenant selects where requests are submitted
   * and which docs repository is read, and its role name drives the permission lookup for the
   * report check.
   */
  private final OlapPrincipal principal;

  public IcCubeSchedulerAlertJobBusinessLogic(IcCubeEngine engine,
                                              @Nullable OlapTenant tenant,
                                              IcCubeSchedulerAlertJobDefinition jobDefinition) {
    this.jobDefinition = jobDefinition;
    String role = jobDefinition.getRoleName();
    Locale locale = jobDefinition.getLocale();
    // A null role name in the definition falls back to the "administrator" role for this principal
    // only; the evaluation request built later takes the role name straight from the definition,
    // so a null role is sent there as null.
    this.principal = new OlapInternalPrincipal(tenant, "icCube", (role == null) ? "administrator" : role, locale);
  }

  @Override
  public IcCubeSchedulerKind kind() {
    return IcCubeSchedulerKind.ALERTS;
  }

  @Override
  public IcCubeSchedulerAlertJobDefinition getJobDefinition() {
    return jobDefinition;
  }

  /**
   * Alert jobs report that they never load a schema, whatever backup or factory directories are
   * given.
   */
  @Override
  public boolean isLoadingSchema(File backups,
                                 File factory) {
    return false;
  }

  @Override
  public IcCubeSchedulerJobRunInfo run(IcCubeEngine engine) {
    // Error and alerted outcomes are exclusive, and the error branch is tested first; cancelled
    // runs and runs on an unloaded schema come back as non-alerted successes, so neither branch
    // fires and nothing is sent.
    IcCubeSchedulerAlertJobRunInfo res = evalAlertMdxExpression(engine);
    if (res.isOnError())
      alertMdxEvaluationOnErrorSafe(engine, res);
    else
      if (res.isAlerted())
        alertMdxEvaluationOnSuccessSafe(engine, res);
    // The returned run info may have been changed by the success path, which marks it when the
    // report attachment could not be produced.
    return res;
  }

  private IcCubeSchedulerAlertJobRunInfo evalAlertMdxExpression(IcCubeEngine engine) {
    // The start time is taken before any work so that success and failure results built later
    // measure the same span.
    long startTimeMs = System.currentTimeMillis();
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();
    if (OlapLoggers.SCHEDULER.isInfoEnabled())
      OlapLoggers.SCHEDULER.info(kind().logName() + " starting [schema:" + schemaName + "] [alert:" + alertName + "] " + jobDefinition.getDescription());
    try {
      IcCubeSchedulerAlertJobRunInfo res = evalAlertMdxExpressionUnsafe(engine, startTimeMs);
      return res;
    } catch (RuntimeException ex) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] unexpected error", ex);
      return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, "n/a", "unexpected error:" + ex.getMessage(), null);
    } finally {
      if (OlapLoggers.SCHEDULER.isInfoEnabled())
        OlapLoggers.SCHEDULER.info(kind().logName() + " completed [schema:" + schemaName + "] [alert:" + alertName + "]");
    }
  }

  private IcCubeSchedulerAlertJobRunInfo evalAlertMdxExpressionUnsafe(IcCubeEngine engine,
                                                                      long startTimeMs) {
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();

    String alertStatement = jobDefinition.getAlertStatement();
    String alertCubeName = jobDefinition.getAlertCubeName();

    String roleName = jobDefinition.getRoleName();
    Locale locale = jobDefinition.getLocale();
    // The locale travels as its string form, for example Locale.FRANCE becomes "fr_FR"; a null
    // locale stays null.
    String localeName = (locale != null) ? locale.toString() : null;
    GwtEvalAlertQuery request = new GwtEvalAlertQuery(roleName, localeName, schemaName, alertName, alertStatement, alertCubeName);
    // Blocks until the engine answers, using the tenant of the internal principal.
    GwtReply reply = engine.submitAndWaitGwtRequest(request, principal.getTenant());
    // A cancelled evaluation is logged but reported as a non-alerted success, so no notification
    // of any kind follows.
    if (reply instanceof GwtCancelledReply) {
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] processing cancelled");
      return IcCubeSchedulerAlertJobRunInfo.success(startTimeMs, request.getClientUUID(), false);
    }

    // The short message becomes the failure's error, while the full error combines the alert name
    // with the stack trace; both are later handed to the on-error subject, body and SMS builders.
    if (reply instanceof GwtExceptionReply error) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] processing error \n" + error.getFullInfo());
      return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), error.getMessage(), "Alert (" + jobDefinition.getAlertName() + ") processing error \n" + error.getStacktrace());
    }

    // Only a GwtEvalAlertQueryResult payload is understood; any other payload, including null,
    // falls through to the generic failure at the end.
    GwtInfo payload = reply.getPayload();
    if (payload instanceof GwtEvalAlertQueryResult result) {
      GwtEvalAlertQueryResult.Kind rKind = result.kind();
      switch (rKind) {
        case OK:
          return IcCubeSchedulerAlertJobRunInfo.success(startTimeMs, request.getClientUUID(), result.isAlerted());
        case SCHEMA_NOT_LOADED:
          // As with cancellation, run sends nothing for this case.
          return IcCubeSchedulerAlertJobRunInfo.success(startTimeMs, request.getClientUUID(), false); // not alerted if schema not loaded
        case MISSING_SCHEMA:
          return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), "Schema unknown : " + jobDefinition.getSchemaName(), null);
        case MISSING_ALERT:
          return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), "Alert unknown : " + jobDefinition.getAlertName(), null);
        case MISSING_CUBE:
          // The engine's detail is used when present; a null or blank detail gives "Cube error :
          // no detail available."
          String err = result.getError();
          if (CdStringUtils.isNullOrBlank(err))
            err = "no detail available.";
          return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), "Cube error : " + err, null);
        default:
        //noinspection UnnecessaryDefault
        {
          // Reached only for result kinds not listed above; the kind is logged and copied into the
          // failure message.
          OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] unexpected result (" + rKind + ")");
          return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), "Unexpected result : " + rKind, null);
        }
      }
    }

    // For a null payload the logged class name is left empty.
    OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] unexpected result (" + ((payload != null) ? payload.getClass().getSimpleName() : "") + ")");
    return IcCubeSchedulerAlertJobRunInfo.failure(startTimeMs, request.getClientUUID(), "Internal error: unexpected alert result.", null);
  }


  /**
   * Sends the evaluation failure to the on-error recipients with the error flag set and no
   * listener, since no attachment exists on this path.
   */
  private void alertMdxEvaluationOnErrorSafe(IcCubeEngine engine,
                                             IcCubeSchedulerAlertJobRunInfo res) {
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();

    if (OlapLoggers.SCHEDULER.isInfoEnabled())
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation failed [schema:" + schemaName + "] [alert:" + alertName + "] ");

    // The full error may be null, for example after a missing schema or missing alert.
    OlapNotificationAlertParams params = setupNotificationParamsOnError(res.getError(), res.getFullError());
    OlapNotificationService notificationService = engine.getNotificationService();
    notificationService.onAlert(null, true, params);
  }


  /**
   * Reached only when the evaluation succeeded and the alert fired.
   */
  private void alertMdxEvaluationOnSuccessSafe(IcCubeEngine engine,
                                               IcCubeSchedulerAlertJobRunInfo res) {
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();

    if (OlapLoggers.SCHEDULER.isInfoEnabled())
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation succeeded [schema:" + schemaName + "] [alert:" + alertName + "] [value:" + res.isAlerted() + "]");

    // A null attachment type means a plain notification with no attachment; any non-null type
    // requires a report path in the definition.
    if (jobDefinition.getAttachmentType() == null) {
      // no pdf
      OlapNotificationAlertParams params = setupNotificationParamsOnSuccess(null, null);
      OlapNotificationService notificationService = engine.getNotificationService();
      notificationService.onAlert(null, false, params);
      return;
    }

    // pdf
    if (CdStringUtils.isNotNullAndNotBlank(jobDefinition.getV8ReportPdf())) {
      // Every branch below ends in exactly one call to either the success notification or the PDF
      // error handler before returning, unless that notification itself throws.
      alertOnSuccessWithPdfSafeV8(engine, res);
    } else {
      // With an attachment type but a blank report path, the recipients get only the error
      // notification and never the alert notification itself.
      alertOnSuccessWithPdfErrorSafe(engine, res, "Report PDF generation failed (no report defined)", null);
    }
  }


  /**
   * Checks run in this order: the report must exist and be readable for the role, a print service
   * must be available, then the print job runs. Each failed check sends the error notification and
   * stops.
   */
  private void alertOnSuccessWithPdfSafeV8(IcCubeEngine engine,
                                           IcCubeSchedulerAlertJobRunInfo res) {
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();
    String reportPdf = jobDefinition.getV8ReportPdf();
    if (OlapLoggers.SCHEDULER.isInfoEnabled())
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert generate PDF [schema:" + schemaName + "] [alert:" + alertName + "] [value:" + res.isAlerted() + "] - " + reportPdf);

    // This check sits outside the try block below, so exceptions it does not handle itself
    // propagate to the caller.
    if (isReportMissingMF(engine, reportPdf)) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] missing report (" + reportPdf + ")");
      alertOnSuccessWithPdfErrorSafe(engine, res, "The report does not exist : " + reportPdf, null);
      return;
    }

    IcCubePrintService printService = engine.getPrintService();
    if (printService == null) {
      alertOnSuccessWithPdfErrorSafe(engine, res, "Report PDF generation failed (no print server available)", null);
      return;
    }

    try {
      OlapBabylonService babylon = new OlapBabylonService(jobDefinition.getLocale());
      IcCubeRequestStatusManager requests = engine.getRequestStatusManager();
      // Building the job throws a RuntimeException when the paper size is not configured; the
      // catch below reports it as a PDF failure.
      IcCubePrintJob printJob = setupPrintJobMF(printService, res.getRequestUuid());
      IcCubePrintJobResult printResult = printService.execute(babylon, requests, printJob);
      if (!printResult.isInError()) {
        Serializable attachement = printResult.getAttachmentContent();
        // The listener keeps the attachment so the notification service can have a file attachment
        // deleted once it is done with it.
        IOlapNotificationListener callback = new NotificationListener(schemaName, alertName, attachement);

        OlapNotificationAlertParams params = setupNotificationParamsOnSuccess(attachement, printResult.getAttachmentName());
        OlapNotificationService notificationService = engine.getNotificationService();
        notificationService.onAlert(callback, false, params);
        return;
      }
      if (printResult.getHttpErrorCode() == 429) {
        // busy server
      }
      // error
      String printError = printResult.getError();
      alertOnSuccessWithPdfErrorSafe(engine, res, "Report PDF generation failed (" + ((printError != null) ? printError : "no additional information available") + ")", null);
      return;

    } catch (InterruptedException | RuntimeException ex) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " alert generate PDF error [schema:" + schemaName + "] [alert:" + alertName + "]", ex);
      // The stack trace is rendered into a string so that the full error text sent to recipients
      // includes it, while the short error keeps only the exception message.
      StringWriter str = new StringWriter();
      PrintWriter writer = new PrintWriter(str);
      ex.printStackTrace(writer);
      writer.flush();
      String stack = str.toString();
      alertOnSuccessWithPdfErrorSafe(engine, res, "Report PDF generation failed (" + ex.getMessage() + ")", "Report PDF generation failed (" + ex.getMessage() + ") \n" + stack);
      return;
    }
  }

  /**
   * Returns true whenever the report cannot be confirmed: an unknown role, a role not allowed to
   * read dashboards, or a docs repository error. Other runtime exceptions are not caught here.
   */
  private boolean isReportMissingMF(IcCubeEngine engine,
                                    String reportPath) {
    IOlapPermissionsService services = engine.getAuthorizationService();
    // The role name is the principal's, so a definition without a role is checked as
    // "administrator".
    OlapRolePermissions role = services.getRolePermissions(principal.getRoleName());
    if (role == null) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " unexpected missing role [" + principal.getRoleName() + "]");
      return true;
    }
    OlapRoleApplicationPermissions perms = role.getApplicationPermissions();
    try {
      // Throws OlapRoleAuthorizationException when the role may not read dashboards; the catch
      // below turns that into "missing".
      perms.assertReportDashboardReaderEnabled();
      IOlapDocsRequestContext repositoryContext = new OlapDocsRequestContext(principal, perms);
      IcCubeServerApplicationContext appContext = engine.getApplicationContext();
      OlapRuntimeContext rContext = OlapRuntimeContext.create(engine.getOlapEngineApplicationContext(), principal.getTenant());
      OlapDocsRepository docs = appContext.getDocsRepository(rContext);
      // The logical report path from the definition is resolved against the repository for this
      // principal before the lookup.
      OlapPath namePath = docs.fromLogicalSimplePath(repositoryContext, reportPath);
      OlapDocsGizmosRepository gizmos = docs.asGizmosRepository(OlapDocsGizmoEntityType.DASHBOARD);
      // The returned gizmo is discarded; only whether this call throws matters here.
      gizmos.getGizmo(repositoryContext, namePath);
      return false;
    } catch (OlapRoleAuthorizationException ex) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " auth. error for role [" + principal.getRoleName() + "]", ex);
      return true;
    } catch (OlapDocsErrorException ex) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " report [" + reportPath + "] definition error for role [" + principal.getRoleName() + "]", ex);
      return true;
    }
  }

  /**
   * Marks the run info first so that the result returned by run reflects the PDF failure, then
   * notifies the on-error recipients with the error flag set, even though the alert itself fired.
   */
  private void alertOnSuccessWithPdfErrorSafe(IcCubeEngine engine,
                                              IcCubeSchedulerAlertJobRunInfo res,
                                              @Nullable String error,
                                              @Nullable String fullError) {
    // This change is visible to run because the same run info object is returned from there.
    res.setPdfOnError();
    String schemaName = jobDefinition.getSchemaName();
    String alertName = jobDefinition.getAlertName();

    if (OlapLoggers.SCHEDULER.isInfoEnabled())
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert generate PDF failed [schema:" + schemaName + "] [alert:" + alertName + "] ");

    OlapNotificationAlertParams params = setupNotificationParamsOnError(error, fullError);
    OlapNotificationService notificationService = engine.getNotificationService();
    notificationService.onAlert(null, true, params);
  }

  private IcCubePrintReportBatchJob setupPrintJobMF(IcCubePrintService printService,
                                                    @Nullable String requestUuid) {
    // Paper sizes come from the print service configuration, not from the job definition; the
    // definition only names one.
    IcCubePrintComponentConfiguration configuration = printService.getConfiguration();

    String pageSizeName = jobDefinition.getV8PageSize(); // i.e. A4
    String pageOrientation = jobDefinition.getV8PageOrientation(); // i.e. "landscape" / "portrait"
    IcCubePaperSizes paperSizes = configuration.getPaperSizes();
    // A configuration without paper sizes is handled like an unknown size name.
    IcCubePaperSize paperSize = (paperSizes != null) ? paperSizes.getPaperSize(pageSizeName) : null;
    if (paperSize == null) {
      OlapLoggers.PRINT.error("configuration error: missing paper size [" + pageSizeName + "]");
      throw new RuntimeException("configuration error: missing paper size [" + pageSizeName + "]");
    }

    // Fixed values are passed for the three application URL arguments; the job definition does not
    // supply them.
    String appUrl = "-";
    String appLocalUrl = "dft";
    String appCustomizationUrl = "-";
    String reportPath = jobDefinition.getV8ReportPdf();
    int timeoutS = jobDefinition.getV8ReportPdfTimeout();
    // No debug waiting time is set for scheduled jobs.
    Integer debugWaitingTimeS = null;

    double scale = 1.0;
    String pageSizeUnits = paperSize.getUnit();
    double pageWidth = paperSize.getWidthEx();
    double pageHeight = paperSize.getHeightEx();
    // Only a case-insensitive "landscape" swaps the sides; for example 210 by 297 becomes 297 by
    // 210, and any other orientation keeps the paper size as configured.
    if (pageOrientation.equalsIgnoreCase("landscape")) {
      double w = pageWidth;
      pageWidth = pageHeight;
      pageHeight = w;
    }

    // Each margin is read from the job definition, which receives the paper size's own margin as
    // argument.
    double marginTop = jobDefinition.getMarginTop(paperSize.getMarginTopEx());
    double marginRight = jobDefinition.getMarginRight(paperSize.getMarginRightEx());
    double marginLeft = jobDefinition.getMarginLeft(paperSize.getMarginLeftEx());
    double marginBottom = jobDefinition.getMarginBottom(paperSize.getMarginBottomEx());

    String fileName = jobDefinition.getV8FileNameR();

    // The page size name and orientation are also passed as strings, exactly as given in the
    // definition.
    Map<String, String> reportingOptions = new HashMap<>();
    reportingOptions.put("pageSizeName", pageSizeName);
    reportingOptions.put("pageOrientation", pageOrientation);

    // Sizes and margins are given in the unit reported by the paper size, with a fixed scale of
    // 1.0.
    GviPrintParams printParams = new GviPrintParams(appUrl, appLocalUrl, appCustomizationUrl,
                                                    reportPath,
                                                    null,
                                                    null,
                                                    timeoutS,
                                                    debugWaitingTimeS,
                                                    scale,
                                                    pageSizeUnits,
                                                    pageWidth,
                                                    pageHeight,
                                                    marginTop,
                                                    marginRight,
                                                    marginLeft,
                                                    marginBottom,
                                                    fileName,
                                                    reportingOptions);

    // widgets
    String widget = jobDefinition.getV8ReportWidget();
    String widgetExportType = jobDefinition.getV8ReportWidgetExportType();
    String widgetFileName = jobDefinition.getV8ReportWidgetFileNameR();

    AlertAttachmentType attachmentType = jobDefinition.getAttachmentType();
    // A missing request id becomes "n/a", the same placeholder used when evaluation fails with an
    // unexpected error.
    return new IcCubePrintReportBatchJob(printService, (requestUuid != null) ? requestUuid : "n/a", principal, printParams, null, attachmentType, widget, widgetExportType, widgetFileName);
  }

  /*
   * manage notification
   */

  private OlapNotificationAlertParams setupNotificationParamsOnSuccess(@Nullable Serializable attachment,
                                                                       @Nullable String attachmentName) {
    // The e-mail part exists only when the definition yields parsed recipient addresses; it is the
    // only part that carries the attachment.
    OlapNotificationAlertParams.EMail eMail;
    InternetAddress[] toAddresses = jobDefinition.getParsedToAddresses();
    if (toAddresses != null) {
      String subject = jobDefinition.getSubjectR();
      String body = jobDefinition.getBody();
      eMail = new OlapNotificationAlertParams.EMail(toAddresses, subject, body, attachment, attachmentName);
    } else
      eMail = null;

    OlapNotificationAlertParams.SMS sms;
    // The SMS part likewise exists only when parsed phone numbers are present; with neither
    // present the params carry no channel at all.
    OlapPhoneNumber[] toPhones = jobDefinition.getSmsParsedToPhones();
    if (toPhones != null) {
      String message = jobDefinition.getSmsText();
      String report = jobDefinition.getSmsReport();
      sms = new OlapNotificationAlertParams.SMS(toPhones, message, report);
    } else
      sms = null;

    // The alert name identifies the alert to the notification service alongside the channels.
    return new OlapNotificationAlertParams(jobDefinition.getAlertName(), eMail, sms);
  }

  /**
   * Mirrors the success builder but uses the on-error recipient lists and builds the subject, body
   * and SMS text from the error texts; no attachment is ever sent on this path.
   */
  private OlapNotificationAlertParams setupNotificationParamsOnError(@Nullable String error,
                                                                     @Nullable String fullError) {
    OlapNotificationAlertParams.EMail eMail;
    InternetAddress[] toAddresses = jobDefinition.getParsedToAddressesOnError();
    if (toAddresses != null) {
      String subject = jobDefinition.getSubjectOnErrorX(error, fullError);
      String body = jobDefinition.getBodyOnErrorX(error, fullError);
      eMail = new OlapNotificationAlertParams.EMail(toAddresses, subject, body, null, null);
    } else
      eMail = null;

    OlapNotificationAlertParams.SMS sms;
    OlapPhoneNumber[] toPhones = jobDefinition.getSmsParsedToPhoneOnError();
    if (toPhones != null) {
      String message = jobDefinition.getSmsTextOnErrorX(error, fullError);
      // The SMS report setting is shared with the success notification.
      String report = jobDefinition.getSmsReport();
      sms = new OlapNotificationAlertParams.SMS(toPhones, message, report);
    } else
      sms = null;

    return new OlapNotificationAlertParams(jobDefinition.getAlertName(), eMail, sms);
  }

  // notification listener

  static class NotificationListener implements IOlapNotificationListener {

    /**
     * Schema and alert names are kept only for the debug log lines written when the attachment is
     * removed.
     */
    private final String schemaName;
    private final String alertName;

    /**
     * The print result's attachment; only a File value is acted upon, any other value is left
     * untouched.
     */
    private final Serializable attachment;

    public NotificationListener(String schemaName,
                                String alertName,
                                Serializable attachment) {
      this.schemaName = schemaName;
      this.alertName = alertName;
      this.attachment = attachment;
    }

    //** IOlapNotificationListener implementation ****************************************************

    @Override
    public void onNotified() {
    }

    /**
     * Runs after notification handling and removes a file attachment so a produced report does not
     * stay on disk; the result of the deletion is only logged.
     */
    @Override
    public void onFinally() {
      if ((attachment != null) && (attachment instanceof File)) {
        File file = (File) attachment;
        if (OlapLoggers.SCHEDULER.isDebugEnabled())
          OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " deleting PDF for [schema:" + schemaName + "] [alert:" + alertName + "] - " + file.getAbsolutePath());
        // A failed deletion is not retried or reported beyond the debug log.
        boolean deleted = file.delete();
        if (OlapLoggers.SCHEDULER.isDebugEnabled())
          OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " deleted (" + deleted + ") PDF for [schema:" + schemaName + "] [alert:" + alertName + "] - " + file.getAbsolutePath());
      }
    }
  }

  /**
   * Adapts the internal principal and its role's application permissions to the docs repository,
   * which the report existence check needs; dashboard auto-install is always off.
   */
  static class OlapDocsRequestContext implements IOlapDocsRequestContext {

    final OlapPrincipal principal;
    final OlapRoleApplicationPermissions perms;

    public OlapDocsRequestContext(OlapPrincipal principal,
                                  OlapRoleApplicationPermissions perms) {
      this.principal = principal;
      this.perms = perms;
    }

    @Override
    public boolean isWebDashboardsAutoInstall() {
      return false;
    }

    @Override
    public OlapPrincipal getUser() {
      return principal;
    }

    @Override
    public boolean isAdministrator() {
      // Administrator status comes from the principal, whereas the document administrator and
      // application creator answers come from the role's application permissions.
      return getUser().isAdministrator();
    }

    @Override
    public boolean isDocAdministrator() {
      return perms.isReportDocManagementAdministratorEnabled();
    }

    @Override
    public boolean isAppCreator() {
      return perms.isReportDashboardApplicationCreateEnabled();
    }
  }
}
