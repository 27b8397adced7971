// Stand-in for the XMLA engine's XmlaQueryParser: the engine is not part of this build.
package rallemex.xmla.model.message;

import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.xml.soap.SOAPException;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rallemex.common.soap.CdSoapEnvelope;
import rallemex.xmla.model.message.execute.XmlaExecuteQuery;
import rallemex.xmla.model.message.execute.XmlaMdxStatementCommandQuery;
import rallemex.xmla.model.message.session.XmlaBeginSessionQuery;

/**
 * Reads an XMLA request from its SOAP envelope: the Session/BeginSession/EndSession headers and a
 * Discover or Execute body (with its PropertyList; an Execute with a Statement is an MDX statement).
 */
public final class XmlaQueryParser {

    private XmlaQueryParser() {
    }

    public static XmlaQuery parseSoapEnvelope(final String uuid, final CdSoapEnvelope envelope) throws SOAPException {
        String sessionId = null;
        boolean begin = false;
        boolean end = false;
        final Element header = envelope.getHeader();
        if (header != null) {
            for (Node node = header.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof final Element element) {
                    switch (element.getLocalName()) {
                        case "Session", "EndSession" -> {
                            final String id = element.getAttribute("SessionId");
                            if (!id.isBlank()) {
                                sessionId = id;
                            }
                            end |= "EndSession".equals(element.getLocalName());
                        }
                        case "BeginSession" -> begin = true;
                        default -> {
                        }
                    }
                }
            }
        }
        final Element request = envelope.getBodyContent();
        if (request == null) {
            if (begin) {
                return new XmlaBeginSessionQuery(uuid, new LinkedHashMap<>());
            }
            throw new SOAPException("invalid XMLA request : empty body");
        }
        final Map<String, String> properties = new LinkedHashMap<>();
        final Element propertyList = child(child(request, "Properties"), "PropertyList");
        if (propertyList != null) {
            for (Node node = propertyList.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof final Element element) {
                    properties.put(element.getLocalName(), element.getTextContent().trim());
                }
            }
        }
        switch (request.getLocalName()) {
            case "Discover": {
                final Element requestType = child(request, "RequestType");
                final String type = requestType != null ? requestType.getTextContent().trim() : "";
                return new XmlaQuery(uuid, "Discover " + type, sessionId, begin, end, properties);
            }
            case "Execute": {
                final Element statement = child(child(request, "Command"), "Statement");
                if (statement != null && !statement.getTextContent().isBlank()) {
                    return new XmlaMdxStatementCommandQuery(uuid, sessionId, begin, end, properties, statement.getTextContent().trim());
                }
                return new XmlaExecuteQuery(uuid, sessionId, begin, end, properties);
            }
            default:
                throw new SOAPException("invalid XMLA request : unexpected [" + request.getLocalName() + "]");
        }
    }

    @Nullable
    private static Element child(@Nullable final Element parent, final String localName) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof final Element element && localName.equals(element.getLocalName())) {
                return element;
            }
        }
        return null;
    }
}
