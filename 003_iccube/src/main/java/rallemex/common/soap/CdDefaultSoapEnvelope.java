package rallemex.common.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jakarta.xml.soap.SOAPException;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A SOAP 1.1 or 1.2 envelope parsed from the bytes of an HTTP request (DOM, namespace aware,
 * without DTDs).
 */
public class CdDefaultSoapEnvelope implements CdSoapEnvelope {

    public static final String SOAP_11_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final String SOAP_12_NS = "http://www.w3.org/2003/05/soap-envelope";

    private final Document document;

    private final Element envelope;

    @Nullable
    private final Element header;

    private final Element body;

    public CdDefaultSoapEnvelope(byte[] content) throws SOAPException, IOException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            this.document = builder.parse(new ByteArrayInputStream(content));
        }
        catch (ParserConfigurationException | SAXException ex) {
            throw new SOAPException("invalid SOAP message : " + ex.getMessage(), ex);
        }
        this.envelope = document.getDocumentElement();
        final String ns = envelope.getNamespaceURI();
        if (!"Envelope".equals(envelope.getLocalName()) || !(SOAP_11_NS.equals(ns) || SOAP_12_NS.equals(ns))) {
            throw new SOAPException("invalid SOAP message : missing Envelope");
        }
        Element headerElement = null;
        Element bodyElement = null;
        for (Node node = envelope.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && ns.equals(element.getNamespaceURI())) {
                if ("Header".equals(element.getLocalName()) && headerElement == null && bodyElement == null) {
                    headerElement = element;
                }
                else if ("Body".equals(element.getLocalName()) && bodyElement == null) {
                    bodyElement = element;
                }
            }
        }
        if (bodyElement == null) {
            throw new SOAPException("invalid SOAP message : missing Body");
        }
        this.header = headerElement;
        this.body = bodyElement;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public Element getEnvelope() {
        return envelope;
    }

    @Nullable
    @Override
    public Element getHeader() {
        return header;
    }

    @Override
    public Element getBody() {
        return body;
    }

    @Nullable
    @Override
    public Element getBodyContent() {
        for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                return element;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException ex) {
            return "SOAP envelope (" + ex.getMessage() + ")";
        }
    }
}
