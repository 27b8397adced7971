/*
 * Serves XMLA requests sent as SOAP over HTTP: it reads the request body, parses it into an
 * XmlaQuery, builds the session, query and request contexts, runs the request through the base
 * processor's processXyzRequest and writes the resulting XmlaResponse as UTF-8 XML. The overridden
 * hooks tell the base processor which XmlaResponse to build on success, on cancellation, on an
 * exception or when no reply arrives. A runtime failure outside those hooks becomes an English
 * XmlaFault, while a SOAP syntax error is rethrown as an IOException. An XMLA session may be bound
 * to the HTTP session through a session attribute; when it is not, the HTTP session is invalidated
 * once the request ends.
 */
package rallemex.iccube.server.request.processor.xmla;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.locale.CdLanguageIdentifier;
import rallemex.common.locale.CdLanguageIdentifierHelper;
import rallemex.common.soap.CdDefaultSoapEnvelope;
import rallemex.common.soap.CdSoapEnvelope;
import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.xmla.IcCubeXmlaServerRequest;
import rallemex.iccube.server.request.request.xmla.IcCubeXmlaServerRequestContext;
import rallemex.iccube.server.request.request.xmla.IcCubeXmlaServerRequestReply;
import rallemex.xmla.model.message.XmlaQuery;
import rallemex.xmla.model.message.XmlaQueryParser;
import rallemex.xmla.model.message.property.XmlaLocaleIdentifierProperty;
import rallemex.xmla.model.message.session.XmlaBeginSessionQuery;
import rallemex.xmla.model.proxy.XmlaInvocationTargetProxyException;
import rallemex.xmla.server.iccube.server.engine.XmlaQueryContext;
import rallemex.xmla.server.iccube.server.engine.XmlaQuerySessionContext;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxyException;
import rallemex.xmla.server.iccube.server.message.XmlaEmptyResponse;
import rallemex.xmla.server.iccube.server.message.XmlaFault;
import rallemex.xmla.server.iccube.server.message.XmlaResponse;
import rallemex.xmla.server.iccube.server.message.session.XmlaEndSessionQueryHandler;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.xml.soap.SOAPException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the generic request processor to XMLA types, so that each create*Response hook below
 * returns an XmlaResponse that processXmlaRequest later writes with writeResponse.
 */
public class IcCubeXmlaRequestProcessor
	extends IcCubeRequestProcessor< XmlaResponse, IcCubeXmlaServerRequest, IcCubeXmlaServerRequestReply, IcCubeXmlaServerRequestContext > {
	
	/**
	 * 
	 * @param theTaskExecutor
	 * @param theStatusManager
	 */
	public IcCubeXmlaRequestProcessor( final IcCubeServerTaskExecutor theTaskExecutor, final IcCubeRequestStatusManager theStatusManager ) {
		super( theTaskExecutor, theStatusManager );
	}
	
	/**
	 * 
	 * @param theHttpRequest
	 * @param theRequest
	 * @param theCaller
	 * @return
	 */
	private IcCubeXmlaServerRequestContext setupRequestContext( final HttpServletRequest theHttpRequest,
	                                                            final IcCubeXmlaServerRequest theRequest,
	                                                            final CdXmlaCaller theCaller ) {
		// session context
		IcCubeServerSessionContext sessionContext;
		// The session id of this context is what a newly created XMLA session is keyed with in
		// getOrCreateXmlaQuerySessionContext.
		sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext( theHttpRequest );
		// application context
		final IcCubeServerApplicationContext icCubeContext;
		icCubeContext = sessionContext.getApplicationContext();
		final XmlaServerProxy xmlaEngine;
		xmlaEngine = icCubeContext.getXmlaServerProxy();
		// XMLA query, hence eventually session
		final XmlaQuery xmlaQuery;
		xmlaQuery = theRequest.getXmlaQuery();
		XmlaQuerySessionContext xmlaQuerySessionContext;
		// May be null, either for a request without an XMLA session or for an unknown session id;
		// the query context is then built with a null session context.
		xmlaQuerySessionContext = this.getOrCreateXmlaQuerySessionContext( theHttpRequest, sessionContext.getSessionId(), xmlaQuery, xmlaEngine );
		// XMLA query context
		final XmlaQueryContext xmlaQueryContext;
		// Built before the request context exists, so its link to the OLAP engine request context
		// can only be set further down, once icCubeRequestContext is created.
		xmlaQueryContext = new XmlaQueryContext(
			xmlaQuerySessionContext,
			icCubeContext.getRolePermissionsService(),
			icCubeContext.getXmlaServerProxy(),
			theHttpRequest.getParameterMap(),
			theCaller
		);
		// XMLA query req. locale
		Locale locale = null;
		final XmlaLocaleIdentifierProperty xmlaLocale;
		xmlaLocale = xmlaQuery.getLocaleIdentifierProperty();
		// Without a LocaleIdentifier property the locale stays null and is passed as null to the
		// request context.
		if ( xmlaLocale != null ) {
			final OlapEngineApplicationContext olapEngineApplicationContext = icCubeContext.getOlapEngineApplicationContext();
			Locale olapEngineLocale = olapEngineApplicationContext.getOlapEngineComponent().getLocale();
			// The cast expects the property value to be a CdLanguageIdentifier; any other type
			// throws ClassCastException, which processXmlaRequest answers with an XmlaFault.
			CdLanguageIdentifier languageIdentifier = (CdLanguageIdentifier) xmlaLocale.getValue();
			// The engine's own locale is passed alongside the requested identifier, so the
			// conversion has both values to work with.
			locale = CdLanguageIdentifierHelper.toJavaLocale( olapEngineLocale, languageIdentifier );
		}
		// XMLA Server request context
		final IcCubeXmlaServerRequestContext icCubeRequestContext;
		icCubeRequestContext =
			new IcCubeXmlaServerRequestContext(
				sessionContext,
				xmlaQueryContext,
				theRequest,
				locale
			);
		// Must follow the request context construction, since the OLAP engine request context is
		// taken from it.
		xmlaQueryContext.setOlapEngineRequestContext( icCubeRequestContext.getOlapEngineRequestContext() );
		// done
		return ( icCubeRequestContext );
	}

	/**
	 * 
	 * @param theHttpRequest
	 * @param theHttpSessionId
	 * @param theXmlaQuery
	 * @param theXmlaEngine
	 * @return
	 */
	@Nullable
	private XmlaQuerySessionContext getOrCreateXmlaQuerySessionContext( final HttpServletRequest theHttpRequest,
	                                                                    final String theHttpSessionId,
	                                                                    final XmlaQuery theXmlaQuery,
	                                                                    final XmlaServerProxy theXmlaEngine ) {
		final String xmlaSessionId;
		xmlaSessionId = theXmlaQuery.getSessionId();
		// Three cases in order: a query carrying a session id looks up that session, a query with
		// a BeginSession header creates one, and any other query runs without a session (null).
		if ( xmlaSessionId != null ) {
			// already XMLA Session
			XmlaQuerySessionContext xmlaSessionContext;
			xmlaSessionContext = theXmlaEngine.getSession( xmlaSessionId );
			// An unknown id on an ordinary query is logged and the query runs sessionless; on an
			// end-session query the null lookup result is returned without a warning.
			if ( xmlaSessionContext == null && !theXmlaQuery.isEndSession() ) {
				OlapLoggers.XMLA_REQUEST.warn( "XMLA Session : ignoring unknown (previously ended?) session : " + xmlaSessionId );
				return ( null );
			}
			return ( xmlaSessionContext );
		}
		// at this step, not a xmla session
		if ( theXmlaQuery.hasBeginSessionHeader() ) {
			// XMLA Session -> bind it to HTTP Session
			final HttpSession httpSession;
			// Passing false means no HTTP session is created here, so httpSession can be null; it
			// is still handed to createSession.
			httpSession = theHttpRequest.getSession( false );
			final XmlaQuerySessionContext xmlaSessionContext;
			xmlaSessionContext = theXmlaEngine.createSession( httpSession, theHttpSessionId );
			// Only a query that carries a BeginSession header but is not itself an
			// XmlaBeginSessionQuery is bound to the HTTP session and gets the new id written into
			// it; a plain XmlaBeginSessionQuery just receives the created context.
			if ( !( theXmlaQuery instanceof XmlaBeginSessionQuery ) ) {
				if ( httpSession != null ) {
					if ( OlapLoggers.SESSIONS.isInfoEnabled() ) {
						OlapLoggers.SESSIONS.info(
							"[session] " +
								"XMLA session bound to HTTP session [ session-context:" + xmlaSessionContext.getSessionId() +
								" / http-session:" + httpSession.getId() + " ]"
						);
					}
					// This attribute is the only thing the finally block of processXmlaRequest
					// checks before invalidating the HTTP session, so binding it keeps that
					// session alive across requests.
					httpSession.setAttribute( "icCubeServer.xmlaSessionContext", xmlaSessionContext.getSessionId() );
					// Writes the new session id into the query, since the query arrived without
					// one.
					theXmlaQuery.setSessionIdOnBeginSession( xmlaSessionContext.getSessionId() );
				}
			}
			// done
			return ( xmlaSessionContext );
		}
		// regular request (no XMLA session)
		return ( null );
	}

	/**
	 * 
	 * @param theHttpRequest
	 * @param theHttpResponse
	 * @throws IOException
	 */
	public void processXmlaRequest( final HttpServletRequest theHttpRequest,
	                                final HttpServletResponse theHttpResponse ) throws IOException {
		final CdXmlaCaller caller;
		// The caller is worked out from the request URI; it selects the empty-body behaviour below
		// and is passed to emitContent when the response is written.
		caller = CdXmlaCaller.fromHttpURI( theHttpRequest.getRequestURI() );
		if ( OlapLoggers.XMLA_REQUEST.isDebugEnabled() ) {
			OlapLoggers.XMLA_REQUEST.debug( "XMLA caller : " + caller );
		}
		final byte[] httpContent;
		httpContent = this.extractHttpContent( theHttpRequest );
		// An empty body is refused before parsing: the JaspersoftStudioProfessional caller gets
		// HTTP 500, any other caller gets a plain-text message with the default status. Both
		// returns come before the try block, so the session cleanup in its finally block does not
		// run on this path.
		if ( httpContent.length == 0 ) {
			if ( CdXmlaCaller.JaspersoftStudioProfessional.equals( caller ) ) {
				theHttpResponse.sendError( 500, "Cannot process empty /xmla" );
				return ;
			}
			// answer the request with the issue
			theHttpResponse.setCharacterEncoding( "UTF-8" );
			theHttpResponse.setContentType( "text/plain; charset=UTF-8" );
			final ServletOutputStream out = theHttpResponse.getOutputStream();
			out.print( "icCube XMLA : invalid XMLA request (i.e., empty request)" );
			out.flush();
			return ;
		}
		// Declared outside the try so that the RuntimeException handler can put it into the fault;
		// it stays null when parsing fails before the id is read.
		String xmlaSessionId = null;
		try {
			try {
				final XmlaQuery xmlaQuery;
				xmlaQuery = this.setupXmlaQuery( httpContent );
				xmlaSessionId = xmlaQuery.getSessionId();
				final OlapRequestId requestId;
				requestId = OlapRequestId.getThreadRequestId( xmlaQuery.getClientUUID() );
				final IcCubeXmlaServerRequest request;
				request = new IcCubeXmlaServerRequest( requestId, theHttpRequest, theHttpResponse, xmlaQuery );
				// get/create XML/A session context
				final IcCubeXmlaServerRequestContext requestContext;
				// Resolves or creates the XMLA session context here, before fixMissingCatalog and
				// processing, so both run against that session.
				requestContext = this.setupRequestContext( theHttpRequest, request, caller );
				// check if missing catalog/schema
				xmlaQuery.fixMissingCatalog(
					() -> {
						// Body of the supplier passed to fixMissingCatalog: it asks the query's
						// XMLA engine for the first schema name that getFirstAuthorizedSchemaName
						// finds for this query context.
						final XmlaQueryContext xmlaQueryContext = requestContext.getXmlaQueryContext();
						final XmlaServerProxy proxy = xmlaQueryContext.getXmlaEngine();
						return ( proxy.getFirstAuthorizedSchemaName( xmlaQueryContext ) );
					}
				);
				// process the XMLA request
				final XmlaResponse response;
				// Runs the request through the base processor, which ends in one of the
				// create*Response hooks below, so any outcome it handles yields a response.
				response = this.processXyzRequest( requestContext, request );
				// XMLA session end?
				if ( xmlaQuery.hasEndSessionHeader() ) {
					// The session is closed only after processing, so the query carrying the
					// EndSession header still runs inside that session.
					final IcCubeServerApplicationContext applicationContext;
					applicationContext = requestContext.getApplicationContext();
					final XmlaServerProxy xmlaEngine = applicationContext.getXmlaServerProxy();
					XmlaEndSessionQueryHandler.closeSession( xmlaEngine, xmlaQuery.getSessionId() );
				}
				// send the XMLA response
				this.writeResponse( caller, theHttpResponse, response);
			} catch ( final SOAPException soap ) {
				// SOAP parse errors write no XML fault; the IOException propagates to the servlet
				// container.
				OlapLoggers.XMLA_REQUEST.error( "XMLA request : SOAP syntax error", soap );
				throw new IOException( "XMLA request: SOAP syntax error", soap );
			} catch ( final RuntimeException unexpected ) {
				// Any other runtime failure is answered as an XML fault with an English message
				// service, carrying the XMLA session id if parsing got that far.
				OlapLoggers.XMLA_REQUEST.error( "XMLA request : unexpected processing error", unexpected );
				final CdBabylonService babylonService = OlapBabylonService.ENGLISH;
				final XmlaResponse response;
				response = new XmlaFault( xmlaSessionId, babylonService, "unexpected processing error : " + unexpected.getMessage() );
				this.writeResponse( caller, theHttpResponse, response );
			}
		} finally {
			// remove the HTTP session unless an XMLA session is bound to it
			final HttpSession session = theHttpRequest.getSession( false );
			// Runs on success, fault and IOException paths alike; getSession(false) avoids
			// creating a session just to drop it, and a session is invalidated only when no XMLA
			// session id is bound to it.
			if ( session != null ) {
				final String attachedXmlaSessionId = (String) session.getAttribute( "icCubeServer.xmlaSessionContext" );
				if ( attachedXmlaSessionId == null ) {
					session.invalidate();
				}
			}
		}
	}

	/**
	 *
	 * @param theContext
	 * @param theRequest
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#onFinallyForSchemaLifeCycleRequest(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest)
	 */
	@Override
	protected void onFinallyForSchemaLifeCycleRequest( final IcCubeXmlaServerRequestContext theContext,
	                                                   final IcCubeXmlaServerRequest theRequest ) {
		// preparing requests skip the schema life-cycle cleanup
		if ( !theRequest.isExecutionModePrepare() ) {
			super.onFinallyForSchemaLifeCycleRequest( theContext, theRequest );
		}
	}

	/**
	 *
	 * @param theContext
	 * @param theRequest
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#onFinallyForSchemaLifeCycleRequestEx(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest)
	 */
	@Override
	protected void onFinallyForSchemaLifeCycleRequestEx( final IcCubeXmlaServerRequestContext theContext,
	                                                     final IcCubeXmlaServerRequest theRequest ) {
		// preparing requests skip the schema life-cycle cleanup
		if ( !theRequest.isExecutionModePrepare() ) {
			super.onFinallyForSchemaLifeCycleRequestEx( theContext, theRequest );
		}
	}

	/**
	 * 
	 * @param theHttpContent
	 * @return
	 * @throws SOAPException
	 * @throws IOException
	 */
	protected XmlaQuery setupXmlaQuery( final byte[] theHttpContent ) throws SOAPException, IOException {
		final CdSoapEnvelope envelope;
		// Wraps the raw bytes in a SOAP envelope; malformed XML surfaces as the SOAPException
		// handled in processXmlaRequest.
		envelope = new CdDefaultSoapEnvelope( theHttpContent );
		if ( OlapLoggers.XMLA_REQUEST.isDebugEnabled() ) {
			OlapLoggers.XMLA_REQUEST.debug( "XMLA SOAP :" + envelope );
		}
		final String uuid;
		// Each parsed request gets a fresh random UUID, handed to the parser together with the
		// envelope.
		uuid = UUID.randomUUID().toString();
		return ( XmlaQueryParser.parseSoapEnvelope( uuid, envelope ) );
	}

	/**
	 *
	 * @param theContext
	 * @param theRequest
	 * @param theReply
	 * @return
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#createSuccessResponse(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest, rallemex.iccube.server.request.request.common.IcCubeServerRequestReply)
	 */
	@Override
	protected XmlaResponse createSuccessResponse( final IcCubeXmlaServerRequestContext theContext,
	                                              final IcCubeXmlaServerRequest theRequest,
	                                              final IcCubeXmlaServerRequestReply theReply ) {
		final XmlaResponse response;
		response = theReply.getResponse();
		// A reply reported as successful must carry a response; a null one is treated as an
		// internal inconsistency and thrown rather than sent.
		if ( response == null ) {
			throw new CdProgrammingException( "internal error: reply inconsistency" );
		}
		return response;
	}

	/**
	 *
	 * @param theContext
	 * @param theRequest
	 * @param onTimeout
	 * @param theExtraLogInfo
	 * @return
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#createCancelledResponse(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest, boolean, String)
	 */
	@Override
	protected XmlaResponse createCancelledResponse( final IcCubeXmlaServerRequestContext theContext,
	                                                final IcCubeXmlaServerRequest theRequest,
	                                                final boolean onTimeout,
                                                    @Nullable final String theExtraLogInfo ) {
		// Whether the cancellation came from a timeout or not, the client gets an empty response
		// tagged with the request's XMLA session id.
		return new XmlaEmptyResponse( theRequest.getXmlaSessionId() );
	}

	/**
	 * 
	 * @param theContext
	 * @param theRequest
	 * @param theException
	 * @return
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#createExceptionResponseEx(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest, java.lang.Throwable)
	 */
	@Override
	protected XmlaResponse createExceptionResponseEx( final IcCubeXmlaServerRequestContext theContext,
	                                                  final IcCubeXmlaServerRequest theRequest,
	                                                  final Throwable theException ) {
		final String sessionId;
		sessionId = theRequest.getXmlaSessionId();
		// Unwraps up to three wrapper layers in a fixed order, each only when its cause is
		// non-null. Example: an XmlaInvocationTargetProxyException whose target is an
		// InvocationTargetException caused by an XmlaServerProxyException caused by exception X
		// logs and reports X itself.
		Throwable cause = theException;
		if ( cause instanceof XmlaInvocationTargetProxyException ) {
			cause = ( (XmlaInvocationTargetProxyException) cause ).getTarget();
		}
		// proxy exception
		if ( cause instanceof InvocationTargetException invocationException ) {
			final Throwable invocationCause = invocationException.getCause();
			if ( invocationCause != null ) {
				cause = invocationCause;
			}
		}
		// handle exceptions
		if ( cause instanceof XmlaServerProxyException serverProxyException ) {
			final Throwable serverProxyCause = serverProxyException.getCause();
			if ( serverProxyCause != null ) {
				cause = serverProxyCause;
			}
		}
		final Logger logger;
		logger = theContext.getLogger();
		// The unwrapped cause is logged with the request's logger info before the fault is built.
		logger.error( theRequest.getLoggerInfo() + " : processing error", cause );
		return new XmlaFault( sessionId == null ? null : sessionId, theContext.getBabylonService(), cause );
	}

	/**
	 * 
	 * @param theContext
	 * @param theRequest
	 * @return
	 * @see rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor#createMissingReplyResponse(rallemex.iccube.server.request.request.common.IcCubeServerRequestContext, rallemex.iccube.server.request.request.common.IcCubeServerRequest)
	 */
	@Override
	protected XmlaResponse createMissingReplyResponse( final IcCubeXmlaServerRequestContext theContext, final IcCubeXmlaServerRequest theRequest ) {
		// Used when processing finished without producing a reply; the client still receives a
		// well-formed fault in the context's language.
		return new XmlaFault( theRequest.getXmlaSessionId(), theContext.getBabylonService(), "unexpected missing request reply" );
	}

	/**
	 * 
	 * @param theXmlaCaller
	 * @param theHttpResponse
	 * @param theReply
	 * @throws IOException
	 */
	private void writeResponse( final CdXmlaCaller theXmlaCaller,
	                            final HttpServletResponse theHttpResponse,
	                            final XmlaResponse theReply ) throws IOException {
		// With debug logging on, the response is emitted twice, once into memory for the log and
		// once to the client.
		this.logXmlaSoapResponse( theXmlaCaller, theReply );
		// The character encoding and content type are set before getOutputStream, so the client
		// sees UTF-8 XML headers.
		theHttpResponse.setCharacterEncoding( "UTF-8" );
		theHttpResponse.setContentType( "text/xml; charset=UTF-8" );
		final ServletOutputStream out = theHttpResponse.getOutputStream();
		// The stream is buffered and flushed but not closed, so closing the output stays with the
		// servlet container.
		final BufferedOutputStream buffered = new BufferedOutputStream( out );
		if ( OlapLoggers.XMLA_RESPONSE.isDebugEnabled() ) {
			OlapLoggers.XMLA_RESPONSE.debug( "XMLA response : sending started ..." );
		}
		theReply.emitContent( theXmlaCaller, buffered );
		// Without this flush, bytes still held in the buffer would never reach the servlet stream.
		buffered.flush();
		if ( OlapLoggers.XMLA_RESPONSE.isDebugEnabled() ) {
			OlapLoggers.XMLA_RESPONSE.debug( "XMLA response : sending done " );
		}
	}

	/**
	 * 
	 * @param theHttpRequest
	 * @return
	 * @throws IOException
	 */
	private byte[] extractHttpContent( final HttpServletRequest theHttpRequest ) throws IOException {
		// The declared length only sizes the initial buffer and is clamped to 4096: an unknown
		// length (-1) gives 4096, 100 gives 100, and one megabyte gives 4096, after which the
		// buffer grows while reading.
		int len = theHttpRequest.getContentLength();
		if ( len < 0 || len > 4096 ) {
			len = 4096; // no frenesy here ;)
		}
		final ServletInputStream in = theHttpRequest.getInputStream();
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream( len );
		final byte[] tmp = new byte[4096];
		int count;
		// Reads to end of stream whatever length was declared, so the returned array holds the
		// whole body; an empty body gives a zero-length array.
		while ( ( count = in.read( tmp ) ) != -1 ) {
			buffer.write( tmp, 0, count );
		}
		buffer.flush();
		return buffer.toByteArray();
	}
	
	/**
	 * 
	 * @param theXmlaCaller
	 * @param theReply
	 */
	private void logXmlaSoapResponse( final CdXmlaCaller theXmlaCaller, final XmlaResponse theReply ) {
		try {
			// Emitting into memory happens only when debug is enabled; the bytes are decoded as
			// UTF-8, matching the encoding writeResponse declares.
			if ( OlapLoggers.XMLA_RESPONSE.isDebugEnabled() ) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				theReply.emitContent( theXmlaCaller, buffer );
				byte[] xmlResponse = buffer.toByteArray();
				OlapLoggers.XMLA_RESPONSE.debug( "HTTP : SOAP response - " + new String( xmlResponse, "UTF-8" ) );
			}
		} catch ( UnsupportedEncodingException e ) {
			// ignore
		}
	}

}
