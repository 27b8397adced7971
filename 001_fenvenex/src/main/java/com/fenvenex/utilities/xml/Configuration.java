package com.fenvenex.utilities.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One node of a parsed XML document. Child names are matched without case and without their
 * namespace prefix, so getChild("body") finds &lt;env:Body&gt;; getName gives the local name.
 * A missing child gives null.
 */
public class Configuration {

	private final String name;
	private final String value;
	private final List<String[]> attributes = new ArrayList<String[]>();
	private final List<Configuration> children = new ArrayList<Configuration>();

	private Configuration(Element element) {
		this.name = localName(element.getNodeName());
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.add(new String[] { attrs.item(i).getNodeName(), attrs.item(i).getNodeValue() });
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add(new Configuration((Element) node));
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		this.value = text.toString();
	}

	/** Parses XML text (an XML declaration in front is allowed) into its root node. */
	public static Configuration load(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(null);
		Element root = builder.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
		return new Configuration(root);
	}

	private static String localName(String nodeName) {
		int colon = nodeName.indexOf(':');
		return colon >= 0 ? nodeName.substring(colon + 1) : nodeName;
	}

	public String getName() {
		return name;
	}

	/** The text of this node with surrounding white space removed. */
	public String getValue() {
		return value.trim();
	}

	public int getValueAsInteger() {
		return Integer.parseInt(getValue());
	}

	public String getAttribute(String attributeName) {
		for (String[] attribute : attributes) {
			if (attribute[0].equalsIgnoreCase(attributeName) || localName(attribute[0]).equalsIgnoreCase(attributeName)) {
				return attribute[1];
			}
		}
		return null;
	}

	public boolean hasChild(String childName) {
		return getChild(childName) != null;
	}

	public Configuration getChild(String childName) {
		for (Configuration child : children) {
			if (child.name.equalsIgnoreCase(localName(childName))) {
				return child;
			}
		}
		return null;
	}

	public Configuration[] getChildren() {
		return children.toArray(new Configuration[0]);
	}

	public Configuration[] getChildren(String childName) {
		List<Configuration> found = new ArrayList<Configuration>();
		for (Configuration child : children) {
			if (child.name.equalsIgnoreCase(localName(childName))) {
				found.add(child);
			}
		}
		return found.toArray(new Configuration[0]);
	}

	/** This node and its children as an XMLBuilder tree. */
	public XMLBuilder getXML() {
		XMLBuilder xml = new XMLBuilder(name, children.isEmpty() ? getValue() : "");
		for (String[] attribute : attributes) {
			xml.addAttribute(attribute[0], attribute[1]);
		}
		for (Configuration child : children) {
			xml.addChild(child.getXML());
		}
		return xml;
	}

	@Override
	public String toString() {
		return getXML().toString();
	}
}
