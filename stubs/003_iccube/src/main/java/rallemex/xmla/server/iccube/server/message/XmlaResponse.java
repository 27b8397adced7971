// Stand-in for the XMLA engine's XmlaResponse: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;

/**
 * The SOAP answer to an XMLA request (with the Session header of its XMLA session, if any).
 */
public abstract class XmlaResponse {

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XMLA_NS = "urn:schemas-microsoft-com:xml-analysis";

    @Nullable
    private final String sessionId;

    protected XmlaResponse(@Nullable final String sessionId) {
        this.sessionId = sessionId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The status of the schema life-cycle request answered; null for other requests.
     */
    @Nullable
    public OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus() {
        return null;
    }

    /**
     * Writes the SOAP envelope (UTF-8); can be called more than once.
     */
    public void emitContent(final CdXmlaCaller caller, final OutputStream out) {
        final PrintStream print = new PrintStream(out, false, StandardCharsets.UTF_8);
        print.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        print.print("<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\">");
        if (sessionId != null) {
            print.print("<soap:Header><Session xmlns=\"" + XMLA_NS + "\" SessionId=\"" + escape(sessionId) + "\"/></soap:Header>");
        }
        print.print("<soap:Body>");
        print.print(getBodyContent());
        print.print("</soap:Body></soap:Envelope>");
        print.flush();
    }

    /**
     * The XML inside the SOAP body.
     */
    protected abstract String getBodyContent();

    protected static String escape(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int ii = 0; ii < text.length(); ii++) {
            final char c = text.charAt(ii);
            switch (c) {
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '&' -> sb.append("&amp;");
                case '"' -> sb.append("&quot;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
