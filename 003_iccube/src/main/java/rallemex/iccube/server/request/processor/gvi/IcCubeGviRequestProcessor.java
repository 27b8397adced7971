/*
 * Serves GVI requests arriving over HTTP and writes each answer straight to the servlet response.
 * The public entry point builds the server request and its session-bound context, then runs the
 * CSRF check, then processes the request, then writes the reply; failures in the first two steps
 * are written at once as English error responses. Processing first hands the query's client,
 * window and widget identifiers to the status manager, then runs the inherited processXyzRequest.
 * Every processed reply, successful or not, gets the system announcement and request scope
 * attached. The overridden callbacks turn each base-class outcome (success, cancel or timeout,
 * exception, missing reply) into a GviResponse.
 */
package rallemex.iccube.server.request.processor.gvi;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.tests.CdTestUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.announcement.IcCubeAnnouncementUtils;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.parser.GviQueryParserException;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestReply;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubeGviRequestProcessor extends IcCubeRequestProcessor<GviResponse, IcCubeGviServerRequest, IcCubeGviServerRequestReply, IcCubeGviServerRequestContext> {
   /**
    * Fixed at construction; when false, validateCSRFToken accepts every request without looking at
    * any token.
    */
   private final boolean withCSRF;

   public IcCubeGviRequestProcessor(@Nullable GviComponentConfiguration configuration,
                                    IcCubeServerTaskExecutor taskExecutor,
                                    IcCubeRequestStatusManager statusManager) {
      super(taskExecutor, statusManager);
      // A null configuration disables the CSRF check, the same as a configuration whose isWithCSRF
      // returns false.
      this.withCSRF = configuration != null && configuration.isWithCSRF();
   }

   /**
    * The context pairs the per-session state with this request. Later steps read the babylon
    * service, the status manager and the request scope from it.
    */
   private IcCubeGviServerRequestContext setupRequestContext(HttpServletRequest httpRequest,
                                                             IcCubeGviServerRequest request) {
      IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
      return new IcCubeGviServerRequestContext(sessionContext, request);
   }

   public void processGviRequest(HttpServletRequest httpRequest,
                                 HttpServletResponse httpResponse) throws IOException {
      IcCubeGviServerRequest request;
      IcCubeGviServerRequestContext requestContext;
      try {
         // The thread request id is taken with a null client UUID. The GWT processor passes the
         // client's UUID here instead.
         OlapRequestId requestId = OlapRequestId.getThreadRequestId(null);
         request = new IcCubeGviServerRequest(requestId, httpRequest, httpResponse);
         requestContext = setupRequestContext(httpRequest, request);
      }
      catch (GviQueryParserException ex) {
         OlapLoggers.GVI_REQUEST.error("GVI request : syntax error", ex);
         GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.PARSE_REQUEST_ERROR,
                                                                      "syntax error : " + ex.getMessage()));
         reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
         return;
      }
      catch (RuntimeException unexpected) {
         OlapLoggers.GVI_REQUEST.error("GVI request : unexpected setup error", unexpected);
         GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR,
                                                                      unexpected.getMessage()));
         reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
         return;
      }
      // The check must come after setup because both tokens are read from the built request. A
      // rejection is reported as UNEXPECTED_ERROR with fixed English text, and processing never
      // starts.
      if (!validateCSRFToken(request)) {
         GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR,
                                                                      "CSRF error (please refresh your browser)"));
         reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
         return;
      }
      // This overload catches runtime exceptions from processing and turns them into error
      // replies, so a reply object is normally always available to write here.
      GviResponse reply = processGviRequest(requestContext, request);
      // Releasing in finally frees the reply even when writeResponse throws IOException partway
      // through.
      try {
         reply.writeResponse(httpRequest, httpResponse, requestContext.getBabylonService());
      }
      finally {
         reply.release();
      }
   }

   /**
    * Checks run in order and stop at the first result: global test switch or disabled component,
    * then a per-request exemption, then the two tokens. Both tokens must be non-blank and compare
    * equal through ic3CSRFUtils.equals. For example, a present session token with a blank header
    * token logs a missing request token and returns false.
    */
   protected boolean validateCSRFToken(IcCubeGviServerRequest request) {
      if (CdTestUtils.CSRF_TOKEN_VALIDATION_OFF || !withCSRF) {
         return true;
      }
      if (request.isWithoutCSRFTokenValidation()) {
         return true;
      }
      String sessionToken = request.getCSRFSessionToken();
      if (CdStringUtils.isNullOrBlank(sessionToken)) {
         OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected missing session token for: " + request.toStringForCSRFError());
         return false;
      }
      String requestToken = request.getCSRFHeaderToken();
      if (CdStringUtils.isNullOrBlank(requestToken)) {
         OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected missing request token for: " + request.toStringForCSRFError());
         return false;
      }
      if (!ic3CSRFUtils.equals(sessionToken, requestToken)) {
         OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected request token value for: " + request
            .toStringForCSRFError());
         return false;
      }
      return true;
   }

   /**
    * The status manager is given the query's identifiers before processXyzRequest runs. Both the
    * normal and the exception path attach the announcement and request scope, so the client
    * receives them even on failure.
    */
   public GviResponse processGviRequest(IcCubeGviServerRequestContext requestContext,
                                        IcCubeGviServerRequest request) {
      onBeforeProcessXyzRequest(requestContext, request);
      try {
         GviResponse reply = processXyzRequest(requestContext, request);
         attachSystemAnnouncement(requestContext, reply);
         attachRequestScope(requestContext, reply);
         return reply;
      }
      catch (RuntimeException unexpected) {
         GviResponse reply = createUnexpectedUnexpectedResponse(request, unexpected);
         attachSystemAnnouncement(requestContext, reply);
         attachRequestScope(requestContext, reply);
         return reply;
      }
   }

   /**
    * The announcement is looked up from the runtime view of the context and attached only when one
    * exists.
    */
   protected void attachSystemAnnouncement(IcCubeGviServerRequestContext queryContext,
                                           GviResponse response) {
      String ann = IcCubeAnnouncementUtils.getAnnouncement(queryContext.asRuntimeContext());
      if (ann != null) {
         response.attachSystemAnnouncement(ann);
      }
   }

   /**
    * The scope is attached only when the context has one; otherwise the response is left
    * unchanged.
    */
   protected void attachRequestScope(IcCubeGviServerRequestContext queryContext,
                                     GviResponse response) {
      String requestScope = queryContext.getRequestScope();
      if (requestScope != null) {
         response.attachRequestScope(requestScope);
      }
   }

   /**
    * The call to autoCancelGviRequests is skipped when the query lacks a timestamp, window UID or
    * widget UID. A null request scope is still passed through. Runtime failures here are only
    * logged as warnings, so they never stop the new request from being processed.
    */
   private void onBeforeProcessXyzRequest(IcCubeGviServerRequestContext requestContext,
                                          IcCubeGviServerRequest request) {
      try {
         GviQuery query = request.getExistingGviQuery();
         Long timestamp = query.getTimestamp();
         if (timestamp == null) {
            return;
         }
         String windowUid = query.getWindowUid();
         if (windowUid == null) {
            return;
         }
         String requestScope = query.getRequestScope();
         String widgetUid = query.getWidgetUid();
         if (widgetUid == null) {
            return;
         }
         // The session id is passed alongside the client UUID, so the status manager receives both
         // identities of the caller.
         IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
         String sessionUUID = sessionContext.getSessionId();
         IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
         requestStatusManager.autoCancelGviRequests(query.getClientUUID(),
                                                    sessionUUID,
                                                    timestamp,
                                                    windowUid,
                                                    requestScope,
                                                    widgetUid);
      }
      catch (RuntimeException unexpected) {
         OlapLoggers.GVI_REQUEST.warn("unexpected error while cancelling a previous request", unexpected);
      }
   }

   /**
    * The executed reply must already hold a GviResponse. A null response means the reply and its
    * status disagree, and it is raised as a programming error instead of being sent.
    */
   @Override
   protected GviResponse createSuccessResponse(IcCubeGviServerRequestContext requestContext,
                                               IcCubeGviServerRequest request,
                                               IcCubeGviServerRequestReply reply) {
      GviResponse response = reply.getResponse();
      if (response == null) {
         throw new CdProgrammingException("internal error: reply inconsistency");
      }
      return response;
   }

   @Override
   protected GviResponse createCancelledResponse(IcCubeGviServerRequestContext requestContext,
                                                 IcCubeGviServerRequest request,
                                                 boolean onTimeout,
                                                 @Nullable String extraInfo) {
      // onTimeout true gives TIMEOUT and false gives CANCELLED. The optional extraInfo is
      // forwarded unchanged, including null.
      GviErrorCode errorCode = !onTimeout ? GviErrorCode.CANCELLED : GviErrorCode.TIMEOUT;
      return new GviGenericErrorResponse(new GviError(errorCode), extraInfo);
   }

   /**
    * The exception is matched against each type in turn: runtime authorization, checked
    * authorization, then parser errors. Anything else falls back to the unexpected-error response.
    */
   @Override
   protected GviResponse createExceptionResponseEx(IcCubeGviServerRequestContext requestContext,
                                                   IcCubeGviServerRequest request,
                                                   Throwable exception) {
      if (exception instanceof OlapRoleAuthorizationRuntimeException) {
         return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationRuntimeException) exception);
      }
      if (exception instanceof OlapRoleAuthorizationException) {
         return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationException) exception);
      }
      if (exception instanceof GviQueryParserException) {
         return createParserErrorResponse(requestContext, request, (GviQueryParserException) exception);
      }
      return createUnexpectedUnexpectedResponse(request, exception);
   }

   /**
    * The authorization error text is localized with the context's babylon service, so it follows
    * the session language rather than English.
    */
   private GviResponse createNotAuthorizedResponse(IcCubeGviServerRequestContext requestContext,
                                                   IcCubeGviServerRequest request,
                                                   OlapRoleAuthorizationRuntimeException exception) {
      OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
      OlapBabylonService babylon = requestContext.getBabylonService();
      return new GviGenericErrorResponse(new GviError(GviErrorCode.ACCESS_NOT_AUTHORIZED, exception.getError()
                                                                                                  .asMessage(babylon)));
   }

   private GviResponse createNotAuthorizedResponse(IcCubeGviServerRequestContext requestContext,
                                                   IcCubeGviServerRequest request,
                                                   OlapRoleAuthorizationException exception) {
      OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
      OlapBabylonService babylon = requestContext.getBabylonService();
      return new GviGenericErrorResponse(new GviError(GviErrorCode.ACCESS_NOT_AUTHORIZED, exception.getError()
                                                                                                  .asMessage(babylon)));
   }

   /**
    * Malformed queries found during execution are reported as PARSE_REQUEST_ERROR with a localized
    * message, matching the code used for parse failures during setup.
    */
   private GviResponse createParserErrorResponse(IcCubeGviServerRequestContext requestContext,
                                                 IcCubeGviServerRequest request,
                                                 GviQueryParserException exception) {
      OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : malformed request", exception);
      OlapBabylonService babylon = requestContext.getBabylonService();
      return new GviGenericErrorResponse(new GviError(GviErrorCode.PARSE_REQUEST_ERROR,
                                                      exception.getError().asMessage(babylon)));
   }

   /**
    * Unlike the authorization and parser paths, the raw exception message is sent here without
    * localization.
    */
   private GviResponse createUnexpectedUnexpectedResponse(IcCubeGviServerRequest request,
                                                          Throwable unexpected) {
      OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : unexpected processing error", unexpected);
      return new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, unexpected.getMessage()));
   }

   /**
    * Used when processing ends with no reply; the client gets UNEXPECTED_ERROR with fixed text.
    */
   @Override
   protected GviResponse createMissingReplyResponse(IcCubeGviServerRequestContext requestContext,
                                                    IcCubeGviServerRequest request) {
      return new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR,
                                                      "unexpected missing request reply"));
   }

}
