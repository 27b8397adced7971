// Stand-in for the XMLA engine's XmlaServerProxyException: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.engine;

/**
 * Wraps an error raised while the XMLA server handles a request.
 */
public class XmlaServerProxyException extends RuntimeException {

    public XmlaServerProxyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
