/*
 * Evaluates one alert sent as a request and reports whether it fired, as a result carrying a kind,
 * an alerted flag and an optional error message. The path goes from handleImpl to doHandleImpl,
 * which resolves the authorized schema, builds the alert from the request fields and may
 * impersonate a role. From there evalAlert sends work through a per-schema result cache when one
 * exists, or else to doEvalAlert. doEvalAlert resolves the cube, tries a literal shortcut, and
 * otherwise runs a single evaluation task on the engine's MDX executors under an execution permit.
 * Each stage adds details to the request context and writes to the scheduler logger.
 */
package rallemex.iccube.gwt.server.requesthandler.qeditor;

import rallemex.common.exception.CdErrorCode;
import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.qeditor.command.GwtEvalAlertQuery;
import rallemex.iccube.gwt.shared.portlets.qeditor.command.GwtEvalAlertQueryResult;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.eval.alert.OlapAlertEvalHelper;
import rallemex.iccube.olap.eval.alert.OlapAlertResultStoreReferenceKey;
import rallemex.iccube.olap.eval.alert.OlapAlertResultStoreSerializer;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCache;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutionPermit;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutors;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.facts.cells.IOlapFactsCellEvaluationTask;
import rallemex.iccube.olap.eval.facts.cells.OlapFactsCellEvaluationTaskFactory;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementWithCubeSelectExecutionContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapAlert;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

/**
 * The type parameters bind this handler to the alert query and alert result commands handled
 * through the abstract OLAP engine query handler.
 */
public class GwtEvalAlertQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtEvalAlertQuery, GwtEvalAlertQueryResult> {
  @Override
  protected @NotNull AssertProcessor createAssertRequestAuthorizedProcessor() {
    return new AssertProcessor<GwtEvalAlertQuery>() {
      @Override
      public void assertRequestAuthorized(@NotNull IcCubeServerRequestContext requestContext,
                                          @NotNull GwtEvalAlertQuery request,
                                          @NotNull OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
      }
    };
  }

  /**
   * Delegates to doHandleImpl and then records an "Alert Result" detail. For an OK result the
   * detail is the alerted boolean. For any other kind it is the kind name, followed by the error
   * when one is present, so MISSING_CUBE with message "x" gives "MISSING_CUBE x" and
   * SCHEMA_NOT_LOADED gives just that name.
   */
  @Override
  protected GwtEvalAlertQueryResult handleImpl(@NotNull IcCubeGwtServerRequestContext requestContext,
                                               @NotNull GwtEvalAlertQuery serverRequest) {


    OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();

    GwtEvalAlertQueryResult res = doHandleImpl(olapEngineRequestContext, serverRequest);

    GwtEvalAlertQueryResult.Kind kind = res.kind();
    String err = res.getError();

    if (GwtEvalAlertQueryResult.Kind.OK == kind) {
      olapEngineRequestContext.onDetailAdded("Alert Result", "" + res.isAlerted());
    } else {
      olapEngineRequestContext.onDetailAdded("Alert Result", kind.name() + (err != null ? " " + err : ""));
    }

    return res;
  }

  /**
   * Turns the request into a schema, an alert and an evaluation context. Schema problems are
   * reported as result kinds rather than exceptions, while exceptions from evalAlert propagate to
   * the caller.
   */
  private GwtEvalAlertQueryResult doHandleImpl(@NotNull OlapEngineRequestContext olapEngineRequestContext,
                                               @NotNull GwtEvalAlertQuery serverRequest) {

    OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();


    String schemaName = serverRequest.getSchemaName();
    String alertName = serverRequest.getAlertName();
    String alertStatement = serverRequest.getAlertStatement();
    String alertCubeName = serverRequest.getAlertCubeName();


    // Schema and alert names are recorded before any lookup, so failed requests still show what
    // was asked for.
    olapEngineRequestContext.onDetailAdded("Alert Schema", schemaName);
    olapEngineRequestContext.onDetailAdded("Alert Name", alertName);

    // The schema is asked for in READ lock mode through the authorization-aware accessor; a null
    // here covers both an unloaded schema and an unknown one.
    OlapSchema schema = olapEngine.getAuthorizedSchema(olapEngineRequestContext,
                                                       IcCubeSchemaAccessLockMode.READ,
                                                       schemaName);
    if (schema == null) {

      // A deployed but unloaded schema is logged at info level as SCHEMA_NOT_LOADED, while a
      // schema that is not deployed is logged as an error with MISSING_SCHEMA. Both return alerted
      // false and no message.
      if (olapEngine.isSchemaDeployed(olapEngineRequestContext.asRuntimeContext(), schemaName)) {

        if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
          OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] not evaluated as the schema is not loaded");
        }
        return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.SCHEMA_NOT_LOADED, false, null);
      }

      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] missing schema");
      return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.MISSING_SCHEMA, false, null);
    }

    // The alert is built directly from the request's name, statement and cube name rather than
    // looked up in the schema.
    OlapAlert alert = new OlapAlert(alertName, alertStatement, alertCubeName);
    if (alert == null) {
      OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] missing alert");
      return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.MISSING_ALERT, false, null);
    }

    if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation started [schema:" + schemaName + "] [alert:" + alertName + "]");
    }

    // The statement produced by the alert is the MDX that doEvalAlert and the cache key use later.
    olapEngineRequestContext.onDetailAdded("Alert Create Statement", alert.createStatement());

    String roleName = serverRequest.getRoleName();

    @NotNull OlapEngineRequestContext engineRequestContext;

    // With a role name, evaluation runs in an impersonated context using that role and the locale
    // parsed from the request's locale name. Without one, the original context is used. The chosen
    // context supplies the result cache, the cube resolution and the MDX executors below.
    if (roleName != null) {
      if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
        OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation impersonated [schema:" + schemaName + "] [alert:" + alertName + "] [role:" + roleName + "]");
      }

      String localeName = serverRequest.getLocaleName();
      Locale locale = CdLocaleUtils.fromName(localeName);

      engineRequestContext = olapEngineRequestContext.impersonate(roleName, locale);
    } else {
      engineRequestContext = olapEngineRequestContext;
    }

    GwtEvalAlertQueryResult result = evalAlert(engineRequestContext, schema, alert);

    return result;
  }

  protected GwtEvalAlertQueryResult evalAlert(@NotNull OlapEngineRequestContext requestContext,
                                              @NotNull OlapSchema schema,
                                              @NotNull OlapAlert alert) {
    // The result cache is requested per schema for alerts; a null cache means every evaluation
    // goes straight to doEvalAlert.
    OlapResultCache resultCache = requestContext.getOrCreateResultCacheForAlerts(schema);
    if (resultCache != null) {
      GwtEvalAlertQueryResult result = doEvalAlertWithCache(requestContext, resultCache, schema, alert);
      return result;
    }
    GwtEvalAlertQueryResult result = doEvalAlert(requestContext, schema, alert);
    return result;
  }

  /**
   * Resolves the cube first, so a missing or unspecified cube ends evaluation before any executor
   * work. Only two error codes become a result; other evaluation errors, and errors thrown by the
   * task, are rethrown to the caller.
   */
  protected GwtEvalAlertQueryResult doEvalAlert(@NotNull OlapEngineRequestContext requestContext,
                                                @NotNull OlapSchema schema,
                                                @NotNull OlapAlert alert) {

    String schemaName = schema.getName();
    String alertName = alert.getName();

    OlapCube cube;
    try {
      cube = OlapAlertEvalHelper.resolveAlertCube(requestContext, schema, alert);
    } catch (OlapEvaluationException ex) {
      CdErrorCode errCode = ex.getErrorCode();

      // Both the missing and the unspecified cube cases map to the MISSING_CUBE kind, carrying the
      // exception message as the result's error.
      if (errCode == OlapErrorCode.ALERT_MISSING_CUBE) {
        OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] missing cube : " + ex.getMessage());
        return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.MISSING_CUBE, false, ex.getMessage());
      }

      if (errCode == OlapErrorCode.ALERT_CUBE_UNSPECIFIED) {
        OlapLoggers.SCHEDULER.error(IcCubeSchedulerKind.ALERTS.logName() + " [schema:" + schemaName + "] [alert:" + alertName + "] cube unspecified : " + ex.getMessage());
        return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.MISSING_CUBE, false, ex.getMessage());
      }

      throw ex;
    }

    String mdx = alert.createStatement();

    // A non-null shortcut value skips cube evaluation and executors entirely and is returned as
    // OK.
    Boolean alerted = evalAlertWithoutMdxExecutors(mdx);
    if (alerted != null) {
      if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
        OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation completed [schema:" + schemaName + "] [alert:" + alertName + "] [alert-mdx:" + mdx + "] [value:" + alerted + "]");
      }
      return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.OK, alerted, null);
    }

    // One-element arrays let the lambda below hand its value or exception back to this method.
    // They are read only after executeForCellsProcessing has returned.
    Boolean[] alertedResult = new Boolean[1];
    RuntimeException[] error = new RuntimeException[1];

    OlapMdxStatementWithCubeSelectExecutionContext sContext = new OlapMdxStatementWithCubeSelectExecutionContext(false,
                                                                                                                 requestContext,
                                                                                                                 requestContext
                                                                                                                         .getOlapEngineProperties(),
                                                                                                                 null,
                                                                                                                 null,
                                                                                                                 schema,
                                                                                                                 cube,
                                                                                                                 true);

    // The permit is passed both to the executors and to the evaluation helper. On the
    // non-cancelled path the finally block releases it even when the executors throw.
    OlapMdxExecutionPermit permit = sContext.acquireMdxExecutionPermit();

    if (!permit.isCancelled()) {
      try {

        if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
          OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " alert MDX evaluation STARTED [schema:" + schemaName + "] [alert:" + alertName + "]");
        }

        // Any RuntimeException from the helper is stored in error[0] instead of escaping into the
        // executor, and is rethrown on this method's thread after execution.
        IOlapFactsCellEvaluationTask task = () -> {
          try {

            if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
              OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " alert MDX (task) evaluation STARTED [schema:" + schemaName + "] [alert:" + alertName + "]");
            }

            alertedResult[0] = OlapAlertEvalHelper.eval(requestContext,
                                                        permit,
                                                        schema,
                                                        cube,
                                                        alert);
          } catch (RuntimeException taskEx) {
            error[0] = taskEx;
          } finally {
            if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
              OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " alert MDX (task) evaluation COMPLETED [schema:" + schemaName + "] [alert:" + alertName + "]");
            }
          }
        };


        // single-task factory: hands out the alert evaluation task once
        OlapFactsCellEvaluationTaskFactory tasks = new OlapFactsCellEvaluationTaskFactory(sContext) {
          // Starts false, so the first nextTask call returns the alert task and every later call
          // returns null, giving the executors exactly one task.
          boolean returned = false;

          @Nullable
          @Override
          protected IOlapFactsCellEvaluationTask nextTask() {
            if (returned) {
              return null;
            }
            returned = true;
            return task;
          }
        };

        OlapMdxExecutors executors = requestContext.getMdxExecutors();

        executors.executeForCellsProcessing(sContext, tasks, permit);

        if (OlapLoggers.SCHEDULER.isDebugEnabled()) {
          OlapLoggers.SCHEDULER.debug(IcCubeSchedulerKind.ALERTS.logName() + " alert MDX evaluation COMPLETED [schema:" + schemaName + "] [alert:" + alertName + "]");
        }

      } finally {
        sContext.releaseMdxExecutionPermit(permit);
      }
    } else {
      // A cancelled permit yields an OK result with alerted false, and no MDX is executed.
      alertedResult[0] = false;

      if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
        OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation CANCELLED [schema:" + schemaName + "] [alert:" + alertName + "] [value:" + alertedResult[0] + "]");
      }
    }

    // A stored task error is rethrown here before any result is built, so a failed evaluation
    // never returns OK.
    if (error[0] != null) {
      throw error[0];
    }

    // Guards the case where execution returned without the task having set a value or an error.
    if (alertedResult[0] == null) {
      throw new RuntimeException("internal error: missing alert evaluation result");
    }

    if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
      OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation completed [schema:" + schemaName + "] [alert:" + alertName + "] [value:" + alertedResult[0] + "]");
    }

    return new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.OK, alertedResult[0], null);
  }

  @Nullable
  private static Boolean evalAlertWithoutMdxExecutors(@Nullable String mdx) {
    try {
      if (!CdStringUtils.isNotNullAndNotBlank(mdx)) {
        return null;
      }

      mdx = mdx.trim();

      if (mdx.equalsIgnoreCase("true") || mdx.equalsIgnoreCase("2>1")) {
        return true;
      }

      return null;
    } catch (RuntimeException ignored) {
      return null;
    }
  }

  /**
   * Looks up the alert's result by its MDX before evaluating. On a miss it evaluates with
   * doEvalAlert and stores only OK outcomes.
   */
  protected GwtEvalAlertQueryResult doEvalAlertWithCache(@NotNull OlapEngineRequestContext olapEngineRequestContext,
                                                         @NotNull OlapResultCache resultCache,
                                                         @NotNull OlapSchema schema,
                                                         @NotNull OlapAlert alert) {

    String schemaName = schema.getName();
    String alertName = alert.getName();
    String mdx = alert.createStatement();

    // The key is built from the generated MDX alone, so alerts producing the same statement within
    // one schema's cache share an entry.
    OlapAlertResultStoreReferenceKey resultKey = new OlapAlertResultStoreReferenceKey(mdx);
    OlapResultStoreDeSerializer cachedResult = resultCache.getResult(olapEngineRequestContext, resultKey);
    if (cachedResult != null) {
      byte[] bytes = cachedResult.bytes();
      // The cached value is read from the first stored byte, where any non-zero value means the
      // alert fired.
      boolean alerted = (bytes[0] != 0);

      olapEngineRequestContext.onDetailAdded("MDX (cache)", "Got result from cache (" + alerted + ")");

      GwtEvalAlertQueryResult result = new GwtEvalAlertQueryResult(GwtEvalAlertQueryResult.Kind.OK, alerted, null);

      if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled()) {
        OlapLoggers.MDX_EVALUATION_RESULT_CACHE.debug("[result-cache] MDX result (" + alerted + ") from cache for alert [schema:" + schemaName + "] [alert:" + alertName + "]");
      }

      if (OlapLoggers.SCHEDULER.isInfoEnabled()) {
        OlapLoggers.SCHEDULER.info(IcCubeSchedulerKind.ALERTS.logName() + " alert evaluation completed [schema:" + schemaName + "] [alert:" + alertName + "] [value:" + alerted + "]");
      }

      return result;
    }

    GwtEvalAlertQueryResult result = doEvalAlert(olapEngineRequestContext, schema, alert);

    // Non-OK results such as MISSING_CUBE are returned without being cached, so the next request
    // evaluates again.
    if (!result.isOk()) {
      return result;
    }

    boolean alerted = result.isAlerted();

    // The date comes from the request context and is stored with the result in the serializer.
    LocalDate today = olapEngineRequestContext.getTodayForResultCache();

    OlapAlertResultStoreSerializer resultSerializer = new OlapAlertResultStoreSerializer(today, alerted);

    // When addResult returns false, the result is still returned but no stored detail or cache log
    // line is produced.
    if (resultCache.addResult(olapEngineRequestContext, resultKey, resultSerializer)) {
      olapEngineRequestContext.onDetailAdded("MDX (cache)", "Result stored into cache (" + alerted + ")");

      if (OlapLoggers.MDX_EVALUATION_RESULT_CACHE.isDebugEnabled()) {
        OlapLoggers.MDX_EVALUATION_RESULT_CACHE.debug("[result-cache] MDX result (" + alerted + ") stored into cache for alert [schema:" + schemaName + "] [alert:" + alertName + "]");
      }
    }

    return result;
  }
}
