/*
 * Wraps one GVI query as a server request that the framework schedules and runs as a single task.
 * The query is either parsed from HTTP parameters in the constructor or passed in ready-made, and
 * most getters delegate to it or to the parameter set. Before tasks are built,
 * unsafeSetupTaskSchedulingInfo checks application authorization and picks the schema access lock
 * mode. For execute-MDX queries it does this by compiling the MDX and storing the compilation in
 * the request context. setupTasks then creates a SingleTask that reads that stored mode, so
 * scheduling setup has to run before setupTasks. The CSRF helpers read tokens from a print job,
 * the session principal, a header or a parameter.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.gvi.GviConstants;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.entity.properties.cell.OlapIntrinsicCellProperties;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.goodies.debugger.OlapMdxDebugNodeCollector;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.request.IcCubeRequestType;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviQueryKind;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.executemdx.GviExecuteMdxQuery;
import rallemex.iccube.server.gvi.request.parser.GviQueryParser;
import rallemex.iccube.server.gvi.request.parser.GviQueryParserException;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintServletHttpRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A GVI request that follows a request life cycle.
 * <p/>
 * It is executed as {@link SingleTask a single task}.
 * <p/>
 * It also has a reference to a servlet response that allows to fill it with the result of the request.
 * <p/>
 * The actual GVI request classes are designed by the GVI query parser : {@link GviQueryParser#parseQuery}.
 *
 */
public class IcCubeGviServerRequest extends
		IcCubeServerRequest<IcCubeGviServerRequest, IcCubeGviServerRequestReply, IcCubeGviServerRequestContext> {


	// http request & response
	@Nullable
	private final HttpServletRequest httpRequest;
	@Nullable
	private final HttpServletResponse httpResponse;

	// gvi query parameters
	private final IcCubeGviServerRequestParams gviQueryParams;

	// gvi query
	private final GviQuery gviQuery;

	/**
	 * Written only by the scheduling setup methods and read when SingleTask is constructed, so it
	 * is null until scheduling setup has run.
	 */
	private IcCubeSchemaAccessLockMode schemaAccessLockMode;

	/**
	 * The parameters are built from the HTTP request, with compressed values already expanded, and
	 * then parsed. A GviQueryParserException propagates, so no request object exists for an
	 * unparsable query.
	 */
	public IcCubeGviServerRequest(OlapRequestId requestId, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws GviQueryParserException {
		super(requestId);

		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.gviQueryParams = new IcCubeGviServerRequestParams(httpRequest);
		this.gviQuery = setupGviQuery(requestId);
	}

	// synthetic query
	public IcCubeGviServerRequest(OlapRequestId requestId, IcCubeGviServerRequestParams queryParams, GviQuery query) {
		super(requestId);

		// With no HTTP objects, getHttpResponse throws, both CSRF token getters and getLocale
		// return null, and getPrintJobUUID returns null.
		this.httpRequest = null;
		this.httpResponse = null;
		this.gviQueryParams = queryParams;
		this.gviQuery = query;
	}


	// request

	public HttpServletResponse getHttpResponse() {
		// A request built by the synthetic constructor has no response to write into, so callers
		// reaching this for such a request fail immediately instead of getting null.
		if (httpResponse == null) {
			throw new RuntimeException("internal error : missing HTTP response");
		}
		return httpResponse;
	}

	/**
	 * Called from the constructor before gviQuery is assigned, so an override must not read
	 * gviQuery. The client UUID of the request id is put under the uuid parameter name, replacing
	 * any value the client sent, before parsing.
	 */
	protected GviQuery setupGviQuery(OlapRequestId requestId) throws GviQueryParserException {

		// uuid
		String uuid = requestId.getClientUUID();
		gviQueryParams.addParamValue(GviConstants.Param.uuid.name(), uuid);

		// Logging happens after the UUID is added, so the logged set matches what the parser sees.
		gviQueryParams.log();

		// parse
		return GviQueryParser.parseQuery(gviQueryParams);
	}


	// HTTP

	public boolean isWithoutCSRFTokenValidation() {
		// only for print queries
		return (httpRequest instanceof IcCubePrintServletHttpRequest);
	}

	/**
	 * There are three sources, checked in this order. A print request takes the token from its
	 * print job. Any other request takes it from the OlapPrincipal stored under icCube.principal
	 * in an existing session. getSession(false) never creates a session, so the result is null
	 * when there is no session or no principal.
	 */
	@Nullable
	public String getCSRFSessionToken() {
		if (httpRequest == null) {
			return null;
		} else if (httpRequest instanceof IcCubePrintServletHttpRequest) {
			IcCubePrintServletHttpRequest printRequest = (IcCubePrintServletHttpRequest) httpRequest;
			IcCubePrintJob job = printRequest.getPrintingJob();
			String token = job.getCSRFToken();
			return token;
		} else {
			// get from session
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
				if (principal != null) {
					String token = principal.getCSRFToken();
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * The X-CSRF-TOKEN header wins. A null or blank header falls back to a parameter of the same
	 * name, and the result may still be null.
	 */
	@Nullable
	public String getCSRFHeaderToken() {
		if (httpRequest == null) {
			return null;
		}
		// get from HTTP header
		String token = httpRequest.getHeader("X-CSRF-TOKEN");
		if (CdStringUtils.isNullOrBlank(token)) {
			// fallback : try in params
			token = gviQueryParams.getParamValue("X-CSRF-TOKEN");
		}
		return token;
	}

	public String toStringForCSRFError() {
		return gviQuery.getInternalTypeName() + ": " + ((httpRequest != null) ? httpRequest.toString() : "");
	}


	// OlapServerRequest

	@Nullable
	@Override
	public OlapChattyRequest isChattyRequest() {
		return gviQueryParams.isChattyRequest();
	}

	@Nullable
	@Override
	public OlapRequestVerbosity getVerbosity() {
		return gviQueryParams.getVerbosity();
	}

	public IcCubeRequestType getRequestType() {
		return gviQuery.getRequestType();
	}

	/**
	 * Only noAutoCancel is recognised; every other name yields null, as in the two property
	 * getters below.
	 */
	@Nullable
	public Boolean getBooleanProperty(String name) {
		if (GviConstants.Param.noAutoCancel.name().equals(name)) {
			return gviQuery.isNoAutoCancel();
		}
		return null;
	}

	@Nullable
	public Long getLongProperty(String name) {
		if (GviConstants.Param.timestamp.name().equals(name)) {
			return gviQuery.getTimestamp();
		}
		return null;
	}

	/**
	 * Maps three parameter names to query fields; any other name returns null.
	 */
	@Nullable
	public String getProperty(String name) {
		if (GviConstants.Param.windowUId.name().equals(name)) {
			return gviQuery.getWindowUid();
		}
		if (GviConstants.Param.requestScope.name().equals(name)) {
			return gviQuery.getRequestScope();
		}
		if (GviConstants.Param.widgetUId.name().equals(name)) {
			return gviQuery.getWidgetUid();
		}
		return null;
	}

	@Nullable
	public String getSchema() {
		return gviQuery.getSchema();
	}

	@Nullable
	public String getMdxForCancelReport() {
		return gviQuery.getMdxForCancelReport();
	}

	/**
	 * The locale comes from the parsed parameters, but only when an HTTP request exists. A blank
	 * value is turned into null, so the context starts with no locale instead of an empty one.
	 */
	@Nullable
	public String getLocale() {

		if (httpRequest == null) {
			return null;
		}
		String locale = GviQueryParser.getHttpParam(gviQueryParams, GviConstants.Param.locale);
		if (CdStringUtils.isNullOrBlank(locale)) {
			return null;
		}
		return locale;
	}

	@Nullable
	@Override
	public String getPrintJobUUID() {
		// Only print requests carry a job UUID; for any other request type, including synthetic
		// ones, this returns null.
		if (httpRequest instanceof IcCubePrintServletHttpRequest) {
			IcCubePrintServletHttpRequest pRequest = (IcCubePrintServletHttpRequest) httpRequest;
			IcCubePrintJob job = pRequest.getPrintingJob();
			return job.getUuid();
		}
		return null;
	}

	public boolean isUiMonitored() {
		return gviQuery.isMonitored();
	}

	public IcCubeRequestCategory getCategory() {
		return IcCubeRequestCategory.GVI;
	}

	/**
	 * GVI kinds other than LOAD, MDX and SQL all map to OTHER.
	 */
	public IcCubeRequestKind getKind() {
		GviQueryKind kind = gviQuery.getKind();
		switch (kind) {
			case LOAD:
				return IcCubeRequestKind.LOAD;
			case MDX:
				return IcCubeRequestKind.MDX;
			case SQL:
				return IcCubeRequestKind.SQL;
			default:
				return IcCubeRequestKind.OTHER;
		}
	}

	public String getInternalTypeName() {
		return gviQuery.getClass().getSimpleName();
	}

	@Override
	public String getTrackingInfo() {
		return gviQuery.getTrackingInfo();
	}

	public String getUserFriendlyTypeName() {
		return gviQuery.getUserFriendlyTypeName();
	}

	@Override
	public Logger getLogger() {
		return OlapLoggers.GVI_REQUEST;
	}

	@Override
	public String getLoggerInfo() {
		return "GVI request [...]";
	}


	// GVI query

	public GviQuery getExistingGviQuery() {
		// Guards against a null query that reached the field through the synthetic constructor or
		// the parser.
		if (gviQuery == null) {
			throw new CdProgrammingException("internal error: missing GVI query");
		}
		return gviQuery;
	}

	@Nullable
	public CdVersion getRequestVersion() {
		return (gviQuery != null) ? gviQuery.getVersion() : null;
	}

	@Nullable
	public String getRequestScope() {
		return (gviQuery != null) ? gviQuery.getRequestScope() : null;
	}


	// schema life cycle

	@Override
	public boolean isSchemaLifeCycle() {
		// GVI requests never take part in the schema life cycle, so the hooks below return null.
		return false;
	}

	@Override
	protected String getSchemaLifeCycleName() {
		return null;
	}

	@Override
	protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeGviServerRequestContext requestContext) {
		return null;
	}

	@Override
	protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeGviServerRequestContext requestContext) {
		return null;
	}


	// unsafe task scheduling

	@Nullable
	private String getSchemaFromExistingQuery() {

		GviQuery gviQuery = getExistingGviQuery();
		String schema = gviQuery.getSchema();

		return schema;
	}

	/**
	 * Called from the context constructor. A versioned query gets the new defaults together with
	 * DEFAULT_EX intrinsic cell properties; an unversioned query gets false and null. Tidy
	 * evaluation and its row cap apply only to execute-MDX queries. The cell count limit and
	 * timeout are passed through for every query.
	 */
	public void setupMdxRequestProperties(OlapEngineRequestContext requestContext) {

		if (gviQuery != null) {

			boolean newDefaults = (gviQuery.getVersion() != null);

			boolean forTidyEvaluation;
			Integer tidyMaxRowCount;
			if (gviQuery instanceof GviExecuteMdxQuery) {
				forTidyEvaluation = true;
				GviExecuteMdxQuery executeMdxQuery = (GviExecuteMdxQuery) gviQuery;
				tidyMaxRowCount = executeMdxQuery.getTidyMaxRowCount();
			} else {
				forTidyEvaluation = false;
				tidyMaxRowCount = null;
			}

			requestContext.setupMdxRequestProperties(newDefaults,
					newDefaults ? OlapIntrinsicCellProperties.DEFAULT_EX : null,
					forTidyEvaluation, tidyMaxRowCount,
					gviQuery.getCellCountMax(), gviQuery.getTimeoutS(), null);
		}
	}

	/**
	 * Authorization is asserted first, so a query for a disallowed application fails before any
	 * MDX compilation or lock choice. Every path that completes returns true.
	 */
	@Override
	protected boolean unsafeSetupTaskSchedulingInfo(IcCubeGviServerRequestContext requestContext) throws Exception {

		// > security : ensure that the requested application is the one allowed
		requestContext.assertGviApplicationAuthorized(gviQuery);

		// Logs only when the logger is at debug level and the request's chatty setting and
		// verbosity also allow it.
		if (OlapLoggers.GVI_REQUEST.isDebugEnabled() && OlapLoggers.isDebugEnabled(isChattyRequest(), getVerbosity())) {
			OlapLoggers.GVI_REQUEST.debug("[GVI] request [" + gviQuery.getClass().getSimpleName() + "]");
		}

		// For non-MDX queries the lock mode comes from flags, checked in order. A schema write
		// gives WRITE even when a schema is named. A named schema gives READ. Anything else gives
		// NONE.
		if (!(gviQuery instanceof GviExecuteMdxQuery)) {
			// !mdx

			// check for schema write request
			if (gviQuery.isSchemaWrite()) {
				// schema write access requires a pre-lock
				schemaAccessLockMode = IcCubeSchemaAccessLockMode.WRITE;
				return true;
			}

			// a non-MDX request with a schema reads that schema
			String schema = gviQuery.getSchema();
			if (schema != null) {
				// schema read access requires a lock
				schemaAccessLockMode = IcCubeSchemaAccessLockMode.READ;
				return true;
			}

			// no lock
			schemaAccessLockMode = IcCubeSchemaAccessLockMode.NONE;
			return true;
		}


		// mdx

		GviExecuteMdxQuery executeMdxQuery = (GviExecuteMdxQuery) gviQuery;
		return unsafeSetupTaskSchedulingInfoForMdx(requestContext, executeMdxQuery);
	}

	/**
	 * MDX is compiled here, ahead of execution, because the lock mode comes from the compiled
	 * instruction. The compilation is kept in the request context. The hash is a fresh random
	 * UUID, so it differs on every call even for identical MDX.
	 */
	private boolean unsafeSetupTaskSchedulingInfoForMdx(IcCubeGviServerRequestContext requestContext, GviExecuteMdxQuery executeMdxQuery) {

		OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
		OlapMdxDebugNodeCollector collector = null;

		// A debug node collector is created only for debug queries; otherwise the helper receives
		// a null listener.
		if (executeMdxQuery.isForDebug()) {
			collector = new OlapMdxDebugNodeCollector();
		}

		// do the compiling

		String schema = executeMdxQuery.getSchema();
		String mdx = executeMdxQuery.getMdx();
		String mdxHash = UUID.randomUUID().toString();
		String[] initialSelection = executeMdxQuery.getInitialSelection();
		OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(olapEngineRequestContext, (OlapInstrExecListener) collector, null);
		ICompilationInfo compilationInfo;
		// Scripts compile under the fixed name script and do not use the initial selection;
		// statements do use it.
		if (executeMdxQuery.isForScript()) {
			// script
			compilationInfo = mdxHelper.compileMdxScript(schema, "script", mdx, mdxHash);
		} else {
			// statement
			compilationInfo = mdxHelper.compileMdxStatement(schema, mdx, mdxHash, initialSelection);
		}

		// set compilation info
		requestContext.setMdxCompilationInfo(compilationInfo);

		// > lock
		IExecuteStatementInstr statementInstr = compilationInfo.getInstr();
		// A compilation without an executable instruction needs no schema lock.
		if (statementInstr != null) {
			schemaAccessLockMode = statementInstr.getSchemaAccessLockMode();
		} else {
			schemaAccessLockMode = IcCubeSchemaAccessLockMode.NONE;
		}

		return true;
	}

	@Override
	protected void setupTasks(List<IcCubeServerTask> tasks, IcCubeGviServerRequestContext requestContext) {
		// single task
		SingleTask task = new SingleTask(requestContext, this);
		tasks.add(task);
	}

	/**
	 * Builds its schema lock at construction from the query's schema and the request's stored lock
	 * mode. When executed, it runs the query in a fresh GviQueryContext and hands the response to
	 * the context's reply.
	 */
	static class SingleTask extends IcCubeServerTask<IcCubeGviServerRequest, IcCubeGviServerRequestContext> {

		protected SingleTask(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
			super(
					requestContext,
					request,
					"GVI",
					IcCubeSchemaAccessLock.create(request.getSchemaFromExistingQuery(), request.schemaAccessLockMode));
		}


		@Override
		public void unsafeExecute() throws Exception {

			// gvi query
			requestContext.assertGviApplicationAuthorized(this.request.gviQuery);
			// Authorization is asserted again here, in addition to the check made during
			// scheduling setup.
			IcCubeGviServerRequest request = requestContext.getRequest();
			GviQuery gviQuery = request.getExistingGviQuery();
			GviQueryContext gviRequestContext = new GviQueryContext(requestContext);
			GviResponse response = gviQuery.execute(gviRequestContext);

			// The reply belongs to the context, which creates it in its constructor, so every task
			// of the request reports to the same object.
			IcCubeGviServerRequestReply reply = requestContext.getRequestReply();
			reply.reportResponse(this, response);
		}
	}
}
