/*
 * Drives one server request from receipt to response. processXyzRequest brackets the work with
 * request-tracker start and done calls. processRequest registers the request with the status
 * manager, lets the request build its tasks, submits them to the task executor in order and waits
 * for completion, then runs the finally hooks and asks the status manager for the completion
 * state. processXyzRequestEx maps that state and the reply to one of four subclass-built
 * responses: cancelled, exception, success or missing reply.
 */
package rallemex.iccube.server.request.processor.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestCompletionFuture;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.status.IcCubeRequestStateEx;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.task.IcCubeServerTask;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * REQUEST_CONTEXT fixes which REQUEST and REPLY types one processor handles; RESPONSE is what the
 * create methods return.
 */
public abstract class IcCubeRequestProcessor<RESPONSE, REQUEST extends IcCubeServerRequest, REPLY extends IcCubeRequestReply, REQUEST_CONTEXT extends IcCubeServerRequestContext<REQUEST, REPLY>> {

	/**
	 * One executor receives the tasks of every request. The status manager tracks each request's
	 * lifecycle and hands back its completion future and its final state.
	 */
	private final IcCubeServerTaskExecutor taskExecutor;
	protected final IcCubeRequestStatusManager statusManager;

	protected IcCubeRequestProcessor(IcCubeServerTaskExecutor taskExecutor,
					 IcCubeRequestStatusManager statusManager) {
		this.statusManager = statusManager;
		this.taskExecutor = taskExecutor;
	}

	//***********************************************************************************
	//**  JOB ID

	public String getPrintJob() {
		return null;
	}

	//***********************************************************************************
	//**  BABYLON SERVICE

	public OlapBabylonService createEnglishBabylonService() {
		return OlapBabylonService.ENGLISH;
	}

	public UxBabylonService createEnglishBabylonServiceUx(UxApi api) {
		return UxBabylonService.ENGLISH(api);
	}

	//***********************************************************************************
	//**  REQUEST PROCESSING

	public RESPONSE processXyzRequest(REQUEST_CONTEXT requestContext, REQUEST request) {
		// The tracker's start call sits outside the try, so done is reported only for requests
		// that started, and it is reported even when processing throws.
		OlapRequestId requestId = request.getRequestId();
		OlapChattyRequest chattyRequest = request.isChattyRequest();
		OlapRequestVerbosity verbosity = request.getVerbosity();
		OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
		IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
		String sessionId = sessionContext.getSessionId();
		OlapRequestTracker.onRequestProcessStarted(sessionId, requestInfo, request.getTrackingInfo());
		try {
			return processXyzRequestEx(requestContext, request);
		} finally {
			OlapRequestTracker.onRequestProcessDone(requestInfo);
		}
	}

	private RESPONSE processXyzRequestEx(REQUEST_CONTEXT requestContext, REQUEST request) {
		IcCubeRequestStateEx completionState = processRequest(requestContext, request);

		REPLY reply = requestContext.getRequestReply();
		Logger logger = requestContext.getLogger();

		// Cancellation is checked first, so a cancelled request releases its reply and answers as
		// cancelled even if the reply holds an exception or a result. stateOnTimeout marks a
		// cancellation caused by a timeout.
		if (completionState.state.isCancelled()) {
			reply.release();
			logger.info("%s : CANCELLED (%s) %s".formatted(request.getLoggerInfo(), request.getClientUUID(), completionState.stateOnTimeout ? "on-timeout" : ""));
			return createCancelledResponse(requestContext, request, completionState.stateOnTimeout, completionState.stateExtraInfo);
		}

		// An exception in the reply wins over any response it holds. The reply is released before
		// the error response is built, while on success it is passed on unreleased for
		// createSuccessResponse to use.
		Exception exception = reply.getException();
		if (exception != null) {
			reply.release();
			return createExceptionResponse(requestContext, request, exception);
		}
		if (reply.hasResponse()) {
			return createSuccessResponse(requestContext, request, reply);
		} else {
			// Reached when the reply holds neither an exception nor a response.
			logger.error(request.getLoggerInfo() + " : unexpected missing request reply");
			return createMissingReplyResponse(requestContext, request);
		}
	}

	private IcCubeRequestStateEx processRequest(REQUEST_CONTEXT requestContext, REQUEST request) {
		IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
		String sessionUUID = sessionContext.getSessionId();

		OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();

		String printJob = request.getPrintJobUUID();

		// Registered before the try, so a failure here skips the finally hooks and the completion
		// call.
		statusManager.onRequestReceived(sessionUUID, requestContext.getUserName(), requestContext.getUserTenant(), request, printJob);

		IcCubeRequestStateEx completionState;
		try {
			statusManager.onRequestProcessingStarted(request);

			// When setupTaskSchedulingInfo returns false, no task is built or run, but the finally
			// hooks and completion still happen.
			if (request.setupTaskSchedulingInfo(requestContext)) {
				List<IcCubeServerTask> tasks = request.setupTasks(requestContext);
				OlapRequestId requestId = olapEngineRequestContext.getRequestId();
				OlapChattyRequest chattyRequest = request.isChattyRequest();
				OlapRequestVerbosity verbosity = request.getVerbosity();
				OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
				OlapRequestTracker.onSubmitTasksStarted(requestInfo, taskExecutor, tasks.size());
				try {
					// The completion future is taken before any task is submitted. If
					// onRequestBeforeTaskSubmitted returns false, the tasks are generated but
					// never submitted and nothing is awaited.
					IcCubeRequestCompletionFuture completion = statusManager.onRequestTasksGenerated(request, tasks);
					if (onRequestBeforeTaskSubmitted(requestContext, request)) {
						// Tasks run one at a time in list order; each is submitted and waited on
						// before the next, and waitForAllTasksCompletion then waits on the future.
						for (int ii = 0 ; ii < tasks.size() ; ii += 1) {
							IcCubeServerTask task = tasks.get(ii);
							task.submitAndWait(taskExecutor);
						}
						completion.waitForAllTasksCompletion();
					}
				} finally {
					OlapRequestTracker.onSubmitTasksDone(requestInfo, taskExecutor);
				}
			}
		} catch (RuntimeException unexpected) {
			// The unexpected exception is recorded on the reply and then rethrown. The finally
			// block still computes completionState, but the method exits by the throw.
			REPLY reply = requestContext.getRequestReply();
			reply.onRequestUnexpectedException(statusManager, unexpected);
			throw unexpected;
		} finally {
			// Cleanup runs in this order: the extended schema life-cycle hook, the plain hook,
			// then engine request cleanup. The two hooks log and swallow their own runtime errors
			// so the later steps still run, and the completion state is read last.
			onFinallyForSchemaLifeCycleRequestEx(requestContext, request);
			onFinallyForSchemaLifeCycleRequest(requestContext, request);
			onFinallyForCacheCleanup(requestContext, request);

			completionState = statusManager.onRequestProcessingCompleted(sessionUUID, request, requestContext.getRequestReplyForCompletionStatus());
		}
		return completionState;
	}

	protected boolean onRequestBeforeTaskSubmitted(REQUEST_CONTEXT requestContext, REQUEST request) {
		return request.onBeforeTaskSubmitted(requestContext);
	}

	protected void onFinallyForSchemaLifeCycleRequest(REQUEST_CONTEXT requestContext, REQUEST request) {
		try {
			request.onFinallyForSchemaLifeCycleRequest(requestContext);
		} catch (RuntimeException ex) {
			Logger logger = request.getLogger();
			logger.warn(request.getLoggerInfo() + " : on-finally error", ex);
		}
	}

	protected void onFinallyForSchemaLifeCycleRequestEx(REQUEST_CONTEXT requestContext, REQUEST request) {
		try {
			request.onFinallyForSchemaLifeCycleRequestEx(requestContext);
		} catch (RuntimeException ex) {
			Logger logger = request.getLogger();
			logger.warn(request.getLoggerInfo() + " : on-finally-ex error", ex);
		}
	}

	protected void onFinallyForCacheCleanup(REQUEST_CONTEXT requestContext, REQUEST request) {
		OlapEngineRequestContext engineRequestContext = requestContext.getOlapEngineRequestContext();
		engineRequestContext.onRequestDone();
	}

	protected abstract RESPONSE createSuccessResponse(REQUEST_CONTEXT requestContext,
							  REQUEST request,
							  REPLY reply);

	protected abstract RESPONSE createCancelledResponse(REQUEST_CONTEXT requestContext,
							    REQUEST request,
							    boolean stateOnTimeout,
							    @Nullable String stateExtraInfo);

	/**
	 * Unwraps nested ExecutionExceptions down to the first cause that is not one. For example,
	 * ExecutionException(ExecutionException(IOException)) passes the IOException on. The cause can
	 * end up null if a wrapper has none.
	 */
	protected RESPONSE createExceptionResponse(REQUEST_CONTEXT requestContext,
						   REQUEST request,
						   Exception exception) {
		if (exception instanceof ExecutionException) {
			Throwable cause = exception.getCause();
			while (cause instanceof ExecutionException) {
				cause = cause.getCause();
			}
			return createExceptionResponseEx(requestContext, request, cause);
		} else {
			return createExceptionResponseEx(requestContext, request, exception);
		}
	}

	protected abstract RESPONSE createExceptionResponseEx(REQUEST_CONTEXT requestContext,
							      REQUEST request,
							      Throwable throwable);

	protected abstract RESPONSE createMissingReplyResponse(REQUEST_CONTEXT requestContext,
							       REQUEST request);
}
