/*
 * Serves GWT client requests and returns the reply as a GwtReply object instead of writing the
 * HTTP response itself. Each GwtQuery is wrapped in a server request whose request id uses the
 * client's UUID. A context is then built from the HTTP session, and the request runs through the
 * inherited processXyzRequest. The overridden callbacks wrap every outcome in a reply bound to the
 * original query. Cancellations of MDX queries become MDX error results. Exceptions are split into
 * authorization, expected and unexpected cases, and unexpected ones carry a stack trace. When the
 * server request could not be built, errors are reported from the raw GwtQuery alone.
 */
package rallemex.iccube.server.request.processor.gwt;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.mdx.error.CdMdxErrorCode;
import rallemex.common.utils.CdExceptionUtils;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.base.shared.comm.GwtCancelledReply;
import rallemex.iccube.gwt.base.shared.comm.GwtExpectedExceptionReply;
import rallemex.iccube.gwt.base.shared.comm.GwtExpectedServerException;
import rallemex.iccube.gwt.base.shared.comm.GwtReply;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.common.model.UnexpectedExceptionReply;
import rallemex.iccube.gwt.shared.portlets.builder.exceptions.AuthorizationExpectedServerException;
import rallemex.iccube.gwt.shared.portlets.common.command.GwtAbstractMdxQuery;
import rallemex.iccube.gwt.shared.portlets.qeditor.model.MdxQueryErrorResult;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.context.IcCubeServerSessionException;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequest;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestReply;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.Nullable;

public class IcCubeGwtRequestProcessor extends IcCubeRequestProcessor<GwtReply<? extends GwtInfo>, IcCubeGwtServerRequest, IcCubeGwtServerRequestReply, IcCubeGwtServerRequestContext> {
   public IcCubeGwtRequestProcessor(IcCubeServerTaskExecutor taskExecutor,
                                    IcCubeRequestStatusManager statusManager) {
      super(taskExecutor, statusManager);
   }

   private IcCubeGwtServerRequestContext setupRequestContext(HttpServletRequest httpRequest,
                                                             IcCubeGwtServerRequest request) {
      IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
      return new IcCubeGwtServerRequestContext(sessionContext, request);
   }

   public GwtReply<? extends GwtInfo> processGwtRequest(HttpServletRequest httpRequest,
                                                        HttpServletResponse httpResponse,
                                                        GwtQuery gwtRequest) {
      // Starts as null so the catch blocks can tell whether the server request was built before
      // the failure.
      IcCubeGwtServerRequest request = null;
      try {
         // Unlike the GVI path, the client's UUID from the query is used to build the thread
         // request id.
         OlapRequestId requestId = OlapRequestId.getThreadRequestId(gwtRequest.getClientUUID());
         request = new IcCubeGwtServerRequest(requestId, gwtRequest);
         IcCubeGwtServerRequestContext requestContext = setupRequestContext(httpRequest, request);
         GwtReply<? extends GwtInfo> reply = processXyzRequest(requestContext, request);
         return reply;
      }
      catch (IcCubeServerSessionException unexpected) {
         if (request != null) {
            return createExpectedExceptionResponse(request, unexpected);
         }
         return createUnexpectedExceptionResponse(gwtRequest, unexpected);
      }
      catch (RuntimeException unexpected) {
         return createUnexpectedExceptionResponse(gwtRequest, unexpected);
      }
   }

   @Override
   protected GwtReply<? extends GwtInfo> createSuccessResponse(IcCubeGwtServerRequestContext requestContext,
                                                               IcCubeGwtServerRequest request,
                                                               IcCubeGwtServerRequestReply reply) {
      // The executed reply must carry a GwtInfo, which is wrapped together with the original
      // query. A null response is raised as a programming error.
      GwtInfo response = reply.getResponse();
      if (response == null) {
         throw new CdProgrammingException("internal error: reply inconsistency");
      }
      return new GwtReply<>(request.getGwtQuery(), response);
   }

   @Override
   protected GwtReply<? extends GwtInfo> createCancelledResponse(IcCubeGwtServerRequestContext requestContext,
                                                                 IcCubeGwtServerRequest request,
                                                                 boolean onTimeout,
                                                                 @Nullable String extraInfo) {
      GwtQuery query = request.getGwtQuery();
      // MDX queries get an MdxQueryErrorResult, carrying the schema, query id, error code value
      // and localized message, so the client handles the cancellation as a query error. For
      // example, a timeout produces CdMdxErrorCode.TIMEOUT. Every other query type gets a plain
      // GwtCancelledReply, and extraInfo is not used on either path.
      if (query instanceof GwtAbstractMdxQuery) {
         GwtAbstractMdxQuery aQuery = (GwtAbstractMdxQuery) query;
         CdBabylonService babylon = requestContext.getBabylonService();
         CdErrorCode errorCode = !onTimeout ? CdMdxErrorCode.CANCELLED : CdMdxErrorCode.TIMEOUT;
         //@formatter:off
         GwtInfo response = new MdxQueryErrorResult(request.getSchema(),
                                                    aQuery.getQueryId(),
                                                    errorCode.getValue(),
                                                    errorCode.asMessage(babylon),
                                                    null);
         //@formatter:on
         return new GwtReply<>(request.getGwtQuery(), response);
      }
      return new GwtCancelledReply(request.getGwtQuery());
   }

   /**
    * Matching order: runtime authorization, checked authorization, then
    * GwtExpectedServerException, which is passed to the client as is. Anything else is treated as
    * unexpected and carries its stack trace.
    */
   @Override
   protected GwtReply<? extends GwtInfo> createExceptionResponseEx(IcCubeGwtServerRequestContext requestContext,
                                                                   IcCubeGwtServerRequest request,
                                                                   Throwable exception) {
      if (exception instanceof OlapRoleAuthorizationRuntimeException) {
         return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationRuntimeException) exception);
      }
      if (exception instanceof OlapRoleAuthorizationException) {
         return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationException) exception);
      }
      if (exception instanceof GwtExpectedServerException) {
         return createExpectedExceptionResponse(request, (GwtExpectedServerException) exception);
      }
      return createUnexpectedExceptionResponse(request, exception);
   }

   /**
    * The authorization error is sent as an AuthorizationExpectedServerException. It carries the
    * error's toString form and its message localized with the session's babylon service; its first
    * argument is null.
    */
   private GwtReply<? extends GwtInfo> createNotAuthorizedResponse(IcCubeGwtServerRequestContext requestContext,
                                                                   IcCubeGwtServerRequest request,
                                                                   OlapRoleAuthorizationRuntimeException exception) {
      OlapLoggers.GWT_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
      OlapBabylonService babylon = requestContext.getBabylonService();
      CdError error = exception.getError();
      //@formatter:off
      return new GwtExpectedExceptionReply(request.getGwtQuery(),
                                           new AuthorizationExpectedServerException(null, error.toString(), error.asMessage(babylon)));
      //@formatter:on
   }

   private GwtReply<? extends GwtInfo> createNotAuthorizedResponse(IcCubeGwtServerRequestContext requestContext,
                                                                   IcCubeGwtServerRequest request,
                                                                   OlapRoleAuthorizationException exception) {
      OlapLoggers.GWT_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
      OlapBabylonService babylon = requestContext.getBabylonService();
      CdError error = exception.getError();
      //@formatter:off
      return new GwtExpectedExceptionReply(request.getGwtQuery(),
                                           new AuthorizationExpectedServerException(null, error.toString(), error.asMessage(babylon)));
      //@formatter:on
   }

   /**
    * Only the localized message of the session exception is sent to the client, not the exception
    * object.
    */
   private GwtReply<? extends GwtInfo> createExpectedExceptionResponse(IcCubeGwtServerRequest request,
                                                                       IcCubeServerSessionException exception) {
      OlapLoggers.GWT_REQUEST.error(request.getLoggerInfo() + " : processing error", exception);
      return new GwtExpectedExceptionReply(request.getGwtQuery(),
                                           exception.getLocalizedMessage());
   }

   /**
    * The expected exception object itself is placed in the reply, so its own data reaches the
    * client.
    */
   private GwtReply<? extends GwtInfo> createExpectedExceptionResponse(IcCubeGwtServerRequest request,
                                                                       GwtExpectedServerException exception) {
      OlapLoggers.GWT_REQUEST.error(request.getLoggerInfo() + " : processing error", exception);
      return new GwtExpectedExceptionReply(request.getGwtQuery(),
                                           exception);
   }

   /**
    * The reply includes both the exception message and its full stack trace as a string.
    */
   private GwtReply<? extends GwtInfo> createUnexpectedExceptionResponse(IcCubeGwtServerRequest request,
                                                                         Throwable unexpected) {
      OlapLoggers.GWT_REQUEST.error(request.getLoggerInfo() + " : unexpected processing error", unexpected);
      return new UnexpectedExceptionReply(request.getGwtQuery(),
                                          unexpected.getMessage(),
                                          CdExceptionUtils.getStackTraceAsString(unexpected));
   }

   /**
    * Used when no server request exists. The log names only the query's class, and the reply is
    * built from the query and the stack trace, without the message.
    */
   private GwtReply<? extends GwtInfo> createUnexpectedExceptionResponse(GwtQuery request,
                                                                         Throwable unexpected) {
      OlapLoggers.GWT_REQUEST.error("GWT request [" + request.getClass().getSimpleName() + "] : unexpected processing error", unexpected);
      //@formatter:off
      return new UnexpectedExceptionReply(request,
                                          CdExceptionUtils.getStackTraceAsString(unexpected));
      //@formatter:on
   }

   /**
    * Used when processing ends with no reply; the client gets an unexpected-error reply with fixed
    * text.
    */
   @Override
   protected GwtReply<? extends GwtInfo> createMissingReplyResponse(IcCubeGwtServerRequestContext requestContext,
                                                                    IcCubeGwtServerRequest request) {
      return new UnexpectedExceptionReply(request.getGwtQuery(),
                                          "unexpected missing request reply");
   }

}
