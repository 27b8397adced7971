// Stand-in for the OLAP engine's OlapSchemaFactoryInfoParser: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import org.w3c.dom.Element;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.w3c.dom.Node;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the short information of a schema definition file without binding the whole definition:
 * the root element carries the revision ({@code revisionNumber} attribute); the schema definition
 * element below it carries {@code name}, {@code group}, {@code description} and
 * {@code loadOnStartup} as attributes or child elements.
 */
public final class OlapSchemaFactoryInfoParser {

    private OlapSchemaFactoryInfoParser() {
    }

    public static OlapSchemaFactoryInfo parse(final File file) throws OlapSchemaFactoryInfoError {
        try (InputStream in = new FileInputStream(file)) {
            return parse(file, in);
        } catch (IOException ex) {
            throw new OlapSchemaFactoryInfoError("could not read the schema definition [" + file + "]", ex);
        }
    }

    public static OlapSchemaFactoryInfo parse(final byte[] payload) throws OlapSchemaFactoryInfoError {
        return parse(new File(""), new ByteArrayInputStream(payload));
    }

    private static OlapSchemaFactoryInfo parse(final File file, final InputStream in) throws OlapSchemaFactoryInfoError {
        final Element root;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new OlapSchemaFactoryInfoError("could not parse the schema definition [" + file + "]", ex);
        }
        final Element schema = findSchemaElement(root);
        final String name = value(schema, "name");
        if (name == null || name.isBlank()) {
            throw new OlapSchemaFactoryInfoError("missing schema name in the schema definition [" + file + "]", null);
        }
        final String rev = root.getAttribute("revisionNumber");
        int revNumber = 0;
        if (!rev.isEmpty()) {
            try {
                revNumber = Integer.parseInt(rev.trim());
            } catch (NumberFormatException ex) {
                throw new OlapSchemaFactoryInfoError("invalid revision number [" + rev + "] in [" + file + "]", ex);
            }
        }
        return new OlapSchemaFactoryInfo(file, revNumber, name, value(schema, "group"), value(schema, "description"),
            Boolean.parseBoolean(value(schema, "loadOnStartup")));
    }

    /**
     * The root itself when it names the schema, else its first child element that does.
     */
    private static Element findSchemaElement(final Element root) {
        if (value(root, "name") != null) {
            return root;
        }
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child && value(child, "name") != null) {
                return child;
            }
        }
        return root;
    }

    @Nullable
    private static String value(final Element element, final String name) {
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child && name.equals(child.getLocalName() != null ? child.getLocalName() : child.getTagName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }
}
