/*
 * Runs one UX HTTP request from raw parameters to written reply. The parameters are parsed into a
 * UxQuery, wrapped in a UxServerRequest, and given a session-backed context. For a super
 * administrator on the REST API, the context may be switched to a named tenant. The request then
 * passes a CSRF check and goes through the inherited processing before the reply is written and
 * released. Errors found before processing are answered at once in English, and the overridden
 * create*Response methods turn processing outcomes into UxReply errors. After each REST call the
 * HTTP session is invalidated unless an ic3 console or reporting header is present.
 */
package rallemex.iccube.ux.processor;

import rallemex.common.exception.CdError;
import rallemex.common.tests.CdTestUtils;
import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.query.UxQueryParserHelper;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxOlapBabylonService;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.conf.UxApiComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxRequestProcessor extends IcCubeRequestProcessor<UxReply, UxServerRequest, UxServerRequestReply, UxServerRequestContext> {

  /**
   * True only when a configuration and its UX API configuration are both present and isWithCSRF()
   * says so; a null configuration therefore turns the UX CSRF check off.
   */
  private final boolean apiWithCSRF;

  public UxRequestProcessor(@Nullable UxComponentConfiguration configuration, IcCubeServerTaskExecutor taskExecutor, IcCubeRequestStatusManager statusManager) {
    super(taskExecutor, statusManager);

    UxApiComponentConfiguration apiConfiguration = configuration!=null ? configuration.getUxApiConf() : null;

    this.apiWithCSRF = apiConfiguration!=null && apiConfiguration.isWithCSRF();
  }

  /**
   * Reuses the servlet session's context when one exists and creates it otherwise, so context
   * state is shared by every request of the same session.
   */
  private UxServerRequestContext setupRequestContext(HttpServletRequest httpRequest, UxServerRequest request) {
    IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
    return new UxServerRequestContext(sessionContext, request);
  }

  /**
   * The finally block runs after every path through doProcessUxRequest, including its early error
   * returns and any thrown IOException.
   */
  public void processUxRequest(UxApi api, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
    try {
      doProcessUxRequest(api, httpRequest, httpResponse);
    }
    finally {
      // REST calls keep no session unless they come from the ic3 console or reporting
      if (api==UxApi.REST) {
        // getSession(false) avoids creating a session only to invalidate it.
        HttpSession session = httpRequest.getSession(false);
        if (session!=null) {
          String console = httpRequest.getHeader("X-CONSOLE");
          String reporting = httpRequest.getHeader("X-REPORTING");
          // A missing header gives null, and "ic3".equalsIgnoreCase(null) is false, so the session
          // survives only when at least one of the two headers equals "ic3" ignoring case.
          if (!"ic3".equalsIgnoreCase(console) && !"ic3".equalsIgnoreCase(reporting)) {
            session.invalidate();
          }
        }
      }
    }
  }

  /**
   * Each early exit writes an English error reply and returns, so processing starts only after
   * parsing, tenant selection, initialization and the CSRF check have all succeeded.
   */
  private void doProcessUxRequest(UxApi api, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
    UxServerRequest request;
    UxServerRequestContext requestContext;

    // The encoding must be set before any parameter is read, which UxServerRequestParams does in
    // its constructor; otherwise the container's default decoding applies.
    httpRequest.setCharacterEncoding("UTF-8");

    UxServerRequestParams params = new UxServerRequestParams(httpRequest);
    UxAppType appType = null;
    try {
      appType = params.getEnumParameter(UxAppType.class, "appType");
    } catch (UxQueryParserException ex) {
      // a malformed appType is ignored
    }
    String navTreeUUID = params.getStringParameter("navTreeUUID");

    String ic3_clt_req_uuid = params.getStringParameter("ic3_clt_req_uuid");
    // The client uuid may be absent, in which case getThreadRequestId receives null; the id is
    // attached to params before the query is parsed from them.
    OlapRequestId requestId = OlapRequestId.getThreadRequestId(ic3_clt_req_uuid);
    params.setRequestId(requestId);
    try {
      UxQuery query = UxQueryParserHelper.parseQuery(params);
      String windowUId = params.getStringParameter("windowUId");
      String requestScope = params.getStringParameter("requestScope");
      // Window, widget and timestamp information is attached only when windowUId is non-blank;
      // widgetUId and timestamp may still be null.
      if (CdStringUtils.isNotNullAndNotBlank(windowUId)) {
        String widgetUId = params.getStringParameter("widgetUId");
        Long timestamp = params.getLongParameter("timestamp");
        query.setGviInfo(windowUId, requestScope, widgetUId, timestamp);
      }
      String value = params.getStringParameter("version");
      // A blank or absent version leaves the query's version unset.
      if (CdStringUtils.isNotNullAndNotBlank(value)) {
        query.setVersion(CdVersion.create(value));
      }
      String verbosity = params.getStringParameter(OlapRequestVerbosity.VERBOSITY());
      query.setVerbosity(OlapRequestVerbosity.fromParam(verbosity));

      // The header wins over the parameter: with header "fr" and locale=en the request uses fr,
      // and the parameter is consulted only when the header is null or blank.
      String clientLocale = httpRequest.getHeader("ic3-client-locale");
      if (CdStringUtils.isNullOrBlank(clientLocale)) {
        clientLocale = params.getStringParameter("locale");
      }
      Locale locale = CdLocaleUtils.fromName(clientLocale);

      String builderSnapshot = httpRequest.getHeader("ic3-builder-snapshot");

      request = new UxServerRequest(api, locale, appType, navTreeUUID, httpRequest, query);
      request.setBuilderSnapshot(builderSnapshot);
      requestContext = setupRequestContext(httpRequest, request);
      // The tenant override is honoured only for REST API calls made by a super administrator;
      // other callers' iTenant parameters are ignored.
      if (requestContext.isForRestApi() && requestContext.isSuperAdministrator()) {
        String iTenant = params.getStringParameter("iTenant");
        if (CdStringUtils.isNotNullAndNotBlank(iTenant)) {
          OlapTenantManager tenants = requestContext.getTenantManager();
          OlapTenantDefinition tenantDefinition = tenants.getTenantDefinitionByName(iTenant);
          // An unknown tenant name ends the request with TENANT_UNKNOWN, quoting the name, before
          // the query is initialized.
          if (tenantDefinition==null) {
            UxReply response = UxReply.error(UxOlapBabylonService.ENGLISH, CdError.create(UxErrorCode.TENANT_UNKNOWN, new Serializable[]{iTenant}));
            response.writeResponse(createEnglishBabylonServiceUx(api), httpRequest, httpResponse, api);
            return;
          }
          OlapTenant tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
          // The tenant is reset before query.initialize so that initialization sees the chosen
          // tenant through the context.
          requestContext.resetUserTenant(tenant);
        }
      }
      query.initialize(requestContext);
    } catch (UxQueryParserException ex) {
      // Errors at this stage are rendered with the English babylon service rather than the request
      // context's, and nothing is processed.
      OlapLoggers.UX_REQUEST.error("[UX] unexpected malformed request", ex);
      UxReply response = UxReply.error(UxOlapBabylonService.ENGLISH, ex.getError());
      response.writeResponse(createEnglishBabylonServiceUx(api), httpRequest, httpResponse, api);
      return;
    } catch (UxQueryExpectedException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] request error", ex);
      UxReply response = UxReply.error(UxOlapBabylonService.ENGLISH, ex.getError());
      response.writeResponse(createEnglishBabylonServiceUx(api), httpRequest, httpResponse, api);
      return;
    }
    // The check runs after the request is built because the CSRF tokens are read from it; a
    // failure is reported as ERROR_UNEXPECTED asking the user to refresh.
    if (!validateCSRFToken(api, request)) {
      UxReply response = UxReply.error(UxOlapBabylonService.ENGLISH, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{"CSRF error (please refresh your browser)"}));
      response.writeResponse(createEnglishBabylonServiceUx(api), httpRequest, httpResponse, api);
      return;
    }

    UxReply reply;
    try {
      // Runtime failures inside processing come back as error replies from the private overload
      // rather than as exceptions.
      reply = processUxRequest(requestContext, request);
    } catch (UxQueryExpectedException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] request error", ex);
      UxReply response = UxReply.error(UxOlapBabylonService.ENGLISH, ex.getError());
      response.writeResponse(createEnglishBabylonServiceUx(api), httpRequest, httpResponse, api);
      return;
    }
    // release() runs in finally so the reply is freed even when writing the response throws.
    try {
      reply.writeResponse(requestContext.getUxBabylonService(), httpRequest, httpResponse, api);
    } finally {
      reply.release();
    }
  }

  /**
   * A test switch disables all validation; otherwise only the UX API is checked, and every other
   * API passes.
   */
  private boolean validateCSRFToken(UxApi api, UxServerRequest request) {
    if (CdTestUtils.CSRF_TOKEN_VALIDATION_OFF) {
      return true;
    }
    if (api==UxApi.UX) {
      return validateCSRFTokenApi(request);
    }
    return true;
  }

  /**
   * Checks run in order: the feature flag, the request's own opt-out, presence of the session
   * token, presence of the header token, then equality. Each failure is logged with the request's
   * CSRF description.
   */
  private boolean validateCSRFTokenApi(UxServerRequest request) {
    if (!apiWithCSRF) {
      return true; //no CSRF required
    }
    if (request.ignoreCSRFToken()) {
      return true; //no CSRF required for this request
    }
    String sessionToken = request.getCSRFSessionToken();
    if (CdStringUtils.isNullOrBlank(sessionToken)) {
      OlapLoggers.REQUEST.error("[UX] CSRF: unexpected missing session token for: "+request.toStringForCSRFError());
      return false;
    }
    String requestToken = request.getCSRFHeaderToken();
    if (CdStringUtils.isNullOrBlank(requestToken)) {
      OlapLoggers.REQUEST.error("[UX] CSRF: unexpected missing request token for: "+request.toStringForCSRFError());
      return false;
    }
    if (!ic3CSRFUtils.equals(sessionToken, requestToken)) {
      OlapLoggers.REQUEST.error("[UX] CSRF: unexpected request token value for: "+request.toStringForCSRFError());
      return false;
    }
    return true;
  }

  /**
   * Catches RuntimeException only; other throwables propagate to the caller.
   */
  private UxReply processUxRequest(UxServerRequestContext context, UxServerRequest request) {
    try {
      UxReply response = processXyzRequest(context, request);
      return response;
    } catch (RuntimeException unexpected) {
      UxReply response = createUnexpectedUnexpectedResponse(request, unexpected);
      return response;
    }
  }

  /**
   * A reply that carries no UxReply is treated as an internal inconsistency and raised as a
   * RuntimeException instead of returning null.
   */
  @Override
  protected UxReply createSuccessResponse(UxServerRequestContext requestContext, UxServerRequest request, UxServerRequestReply reply) {
    UxReply response = reply.getResponse();
    if (response==null) {
      throw new RuntimeException("internal error : UX reply inconsistency");
    }
    return response;
  }

  /**
   * onTimeout selects TIMEOUT, otherwise CANCELLED; the context's babylon service is passed as a
   * method reference together with the optional extraInfo.
   */
  @Override
  protected UxReply createCancelledResponse(UxServerRequestContext requestContext, UxServerRequest request, boolean onTimeout, @Nullable String extraInfo) {
    CdError error = CdError.create(!onTimeout ? UxErrorCode.CANCELLED : UxErrorCode.TIMEOUT, new Serializable[0]);
    return UxReply.error(requestContext::getBabylonService, error, extraInfo);
  }

  /**
   * Dispatches on the exception type: the two authorization types first, then parser, then
   * expected errors; anything else becomes an English ERROR_UNEXPECTED reply.
   */
  @Override
  protected UxReply createExceptionResponseEx(UxServerRequestContext requestContext, UxServerRequest request, Throwable exception) {
    if (exception instanceof OlapRoleAuthorizationRuntimeException) {
      return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationRuntimeException) exception);
    }
    if (exception instanceof OlapRoleAuthorizationException) {
      return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationException) exception);
    }
    if (exception instanceof UxQueryParserException) {
      return createParserErrorResponse(requestContext, request, (UxQueryParserException) exception);
    }
    if (exception instanceof UxQueryExpectedException) {
      return createExpectedErrorResponse(requestContext, request, (UxQueryExpectedException) exception);
    }
    return createUnexpectedUnexpectedResponse(request, exception);
  }

  /**
   * The authorization error's message is rendered through the context's babylon service and
   * embedded as the NOT_AUTHORIZED argument.
   */
  private UxReply createNotAuthorizedResponse(UxServerRequestContext requestContext, UxServerRequest request, OlapRoleAuthorizationRuntimeException exception) {
    OlapLoggers.UX_REQUEST.error(request.getLoggerInfo()+" : not authorized", exception);
    return UxReply.error(requestContext, CdError.create(UxErrorCode.NOT_AUTHORIZED, new Serializable[]{exception.getError().asMessage(requestContext.getBabylonService())}));
  }

  private UxReply createNotAuthorizedResponse(UxServerRequestContext requestContext, UxServerRequest request, OlapRoleAuthorizationException exception) {
    OlapLoggers.UX_REQUEST.error(request.getLoggerInfo()+" : not authorized", exception);
    return UxReply.error(requestContext, CdError.create(UxErrorCode.NOT_AUTHORIZED, new Serializable[]{exception.getError().asMessage(requestContext.getBabylonService())}));
  }

  private UxReply createParserErrorResponse(UxServerRequestContext requestContext, UxServerRequest request, UxQueryParserException exception) {
    OlapLoggers.UX_REQUEST.error(request.getLoggerInfo()+" : unexpected malformed request", exception);
    return UxReply.error(requestContext, exception.getError());
  }

  private UxReply createExpectedErrorResponse(UxServerRequestContext requestContext, UxServerRequest request, UxQueryExpectedException exception) {
    OlapLoggers.UX_REQUEST.error(request.getLoggerInfo()+" : request error", exception);
    return UxReply.error(requestContext, exception.getError());
  }

  /**
   * Always answers in English and carries the exception's message, which may be null, as the
   * ERROR_UNEXPECTED argument.
   */
  private UxReply createUnexpectedUnexpectedResponse(UxServerRequest request, Throwable unexpected) {
    OlapLoggers.UX_REQUEST.error(request.getLoggerInfo()+" : unexpected processing error", unexpected);
    return UxReply.error(UxOlapBabylonService.ENGLISH, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{unexpected.getMessage()}));
  }

  /**
   * Used when processing ends without any reply; answers with a fixed ERROR_UNEXPECTED message.
   */
  @Override
  protected UxReply createMissingReplyResponse(UxServerRequestContext requestContext, UxServerRequest request) {
    return UxReply.error(requestContext, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{"unexpected missing request reply"}));
  }

}
