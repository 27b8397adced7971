// Stand-in for the XMLA engine's XmlaFault: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message;

import org.jetbrains.annotations.Nullable;

import rallemex.common.babylon.CdBabylonService;

/**
 * A SOAP fault (soap:Server) with the error message.
 */
public class XmlaFault extends XmlaResponse {

    private final String message;

    public XmlaFault(@Nullable final String sessionId, final CdBabylonService babylon, final String message) {
        super(sessionId);
        this.message = message;
    }

    public XmlaFault(@Nullable final String sessionId, final CdBabylonService babylon, final Throwable cause) {
        this(sessionId, babylon, cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected String getBodyContent() {
        return "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message) + "</faultstring>"
            + "<detail><Error xmlns=\"" + XMLA_NS + "\" Description=\"" + escape(message) + "\"/></detail></soap:Fault>";
    }
}
