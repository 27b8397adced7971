package com.fenvenex.server.services;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerConstants;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.HttpConstants;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * Base class for REST endpoints. The dispatcher fills the request state in through the setters,
 * calls execute, then reads responsePayload, message and the response-file fields back.
 */
@SuppressWarnings("WeakerAccess")
public abstract class absRestEndpoint implements ServerConstants, HttpConstants {
    protected NonceHandler nonceHandler;
    protected DataConnection dconn;
    protected ServerObjectSpace globalContext;
    protected HttpsExchange request;

    protected String endpointName;
    protected String endpointDescription;
    protected byte[] body;
    protected InputStream bodyStream;
    protected RequestHeaders headers;
    protected RestRequestURI uri;
    protected ServerUser requestor;
    protected Nonce nonce;
    
    protected String responsePayload;
    protected String message;

    protected boolean responseIsBinary = false;

    /**
     * When a response file is set, the response is taken from this file and its MIME type rather
     * than from responsePayload. cleanMimeFile marks the file to be removed once it has been sent.
     */
    protected File responseFile = null;
    protected String reponseMimeType = null;
    protected boolean cleanMimeFile = false;

    /**
     * The default endpoint name is the subclass's simple name in lower case, using Locale.ROOT so
     * the result does not depend on the JVM locale. For example, "NonceEndpoint" becomes
     * "nonceendpoint".
     */
    public absRestEndpoint(NonceHandler nonceHandler) {
        this.nonceHandler = nonceHandler;
        setEndpointName(this.getClass().getSimpleName().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the HTTP status code to send back. Method names are matched without regard to case.
     * An unrecognised method gives 400 with the method name in message, and responsePayload is
     * left untouched.
     */
    public int execute(String method) throws RestServiceException {
        if ("GET".equalsIgnoreCase(method))
            return processGet();

        if ("POST".equalsIgnoreCase(method))
            return processPost();

        if ("PUT".equalsIgnoreCase(method))
            return processPut();

        if ("DELETE".equalsIgnoreCase(method))
            return processDelete();

        if ("OPTIONS".equalsIgnoreCase(method))
            return processOptions();

        if ("PATCH".equalsIgnoreCase(method))
            return processPatch();

        if ("LINK".equalsIgnoreCase(method))
            return processLink();

        if ("TRACE".equalsIgnoreCase(method))
            return processTrace();

        if ("PROPFIND".equalsIgnoreCase(method))
            return processPropfind();

        if ("LOCK".equalsIgnoreCase(method))
            return processLock();

        if ("UNLOCK".equalsIgnoreCase(method))
            return processUnlock();

        if ("COPY".equalsIgnoreCase(method))
            return processCopy();

        message = "Unknown method ["+method+"]";
        return HTTP_400_BAD_REQUEST;
    }
    /**
     * Subclasses must implement the six common methods. The less common ones default to a 404
     * "unsupported" response unless they are overridden.
     */
    public abstract int processGet() throws RestServiceException;

    public abstract int processPost() throws RestServiceException;

    public abstract int processPut() throws RestServiceException;

    public abstract int processDelete() throws RestServiceException;

    public abstract int processOptions() throws RestServiceException;

    public abstract int processPatch() throws RestServiceException;

    /**
     * Returns 404 rather than 405, and sets message to the empty string so that no message from an
     * earlier call is left over.
     */
    public int processLink() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    public int processTrace() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    public int processPropfind() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    public int processLock() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    public int processUnlock() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    public int processCopy() throws RestServiceException {
        responsePayload = "unsupported";
        message = "";
        return HTTP_404_NOT_FOUND;
    }

    /**
     * Gets the value of endpointName
     *
     * @return the value of endpointName
     */
    public String getEndpointName() {
        return this.endpointName;
    }

    /**
     * Sets the value of endpointName
     *
     * @param endpointName Value to assign to this.endpointName
     */
    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    /**
     * Gets the value of body
     *
     * @return the value of body
     */
    public byte[] getBody() {
        return this.body;
    }

    /**
     * Sets the value of body
     *
     * @param body Value to assign to this.body
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Gets a stream from which to read the data in the request.
     *
     * @return the value of bodyStream
     */
    public InputStream getBodyStream() {
        return this.bodyStream;
    }

    /**
     * Sets the value of bodyStream
     *
     * @param bodyStream Value to assign to this.bodyStream
     */
    public void setBodyStream(InputStream bodyStream) {
        this.bodyStream = bodyStream;
    }

    /**
     * Gets the value of headers
     *
     * @return the value of headers
     */
    public RequestHeaders getHeaders() {
        return this.headers;
    }

    /**
     * Sets the value of headers
     *
     * @param headers Value to assign to this.headers
     */
    public void setHeaders(RequestHeaders headers) {
        this.headers = headers;
    }

    /**
     * Gets the value of uri
     *
     * @return the value of uri
     */
    public RestRequestURI getUri() {
        return this.uri;
    }

    /**
     * @return the value of responseIsBinary
     */
    public boolean isResponseIsBinary() {
        return this.responseIsBinary;
    }

    /**
     * @param responseIsBinary Value to assign to this.responseIsBinary
     */
    public void setResponseIsBinary(boolean responseIsBinary) {
        this.responseIsBinary = responseIsBinary;
    }

    /**
     * @return the value of responseFile
     */
    public File getResponseFile() {
        return this.responseFile;
    }

    /**
     * @param responseFile Value to assign to this.responseFile
     */
    public void setResponseFile(File responseFile) {
        this.responseFile = responseFile;
    }

    /**
     * @return the value of reponseMimeType
     */
    public String getReponseMimeType() {
        return this.reponseMimeType;
    }

    /**
     * @param reponseMimeType Value to assign to this.reponseMimeType
     */
    public void setReponseMimeType(String reponseMimeType) {
        this.reponseMimeType = reponseMimeType;
    }

    /**
     * @return the value of cleanMimeFile
     */
    public boolean getCleanMimeFile() {
        return this.cleanMimeFile;
    }

    /**
     * @param cleanMimeFile Value to assign to this.cleanMimeFile
     */
    public void setCleanMimeFile(boolean cleanMimeFile) {
        this.cleanMimeFile = cleanMimeFile;
    }

    /**
     * Sets the value of uri
     *
     * @param uri Value to assign to this.uri
     */
    public void setUri(RestRequestURI uri) {
        this.uri = uri;
    }

    /**
     * Gets the value of requestor
     *
     * @return the value of requestor
     */
    public ServerUser getRequestor() {
        return this.requestor;
    }

    /**
     * Sets the value of requestor
     *
     * @param requestor Value to assign to this.requestor
     */
    public void setRequestor(ServerUser requestor) {
        this.requestor = requestor;
    }

    /**
     * Gets the value of nonce
     *
     * @return the value of nonce
     */
    public Nonce getNonce() {
        return this.nonce;
    }

    /**
     * Sets the value of nonce
     *
     * @param nonce Value to assign to this.nonce
     */
    public void setNonce(Nonce nonce) {
        this.nonce = nonce;
    }

    /**
     * Gets the value of dconn
     *
     * @return the value of dconn
     */
    public DataConnection getDconn() {
        return this.dconn;
    }

    /**
     * Sets the value of dconn
     *
     * @param dconn Value to assign to this.dconn
     */
    public void setDconn(DataConnection dconn) {
        this.dconn = dconn;
    }

    /**
     * Gets the value of globalContext
     *
     * @return the value of globalContext
     */
    public ServerObjectSpace getGlobalContext() {
        return this.globalContext;
    }

    /**
     * Sets the value of globalContext
     *
     * @param globalContext Value to assign to this.globalContext
     */
    public void setGlobalContext(ServerObjectSpace globalContext) {
        this.globalContext = globalContext;
    }

    /**
     * Gets the value of request
     *
     * @return the value of request
     */
    public HttpsExchange getRequest() {
        return this.request;
    }

    /**
     * Sets the value of request
     *
     * @param request Value to assign to this.request
     */
    public void setRequest(HttpsExchange request) {
        this.request = request;
    }

    /**
     * Gets the value of responsePayload
     *
     * @return the value of responsePayload
     */
    public String getResponsePayload() {
        return this.responsePayload;
    }

    /**
     * Sets the value of responsePayload
     *
     * @param responsePayload Value to assign to this.responsePayload
     */
    public void setResponsePayload(String responsePayload) {
        this.responsePayload = responsePayload;
    }

    /**
     * Gets the value of message
     *
     * @return the value of message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Sets the value of message
     *
     * @param message Value to assign to this.message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets the value of endpointDescription
     *
     * @return the value of endpointDescription
     */
    public String getEndpointDescription() {
        return this.endpointDescription;
    }

    /**
     * Sets the value of endpointDescription
     *
     * @param endpointDescription Value to assign to this.endpointDescription
     */
    public void setEndpointDescription(String endpointDescription) {
        this.endpointDescription = endpointDescription;
    }

}
