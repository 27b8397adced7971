package com.fenvenex.server.services;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.utilities.string.StringUtil;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * <h2>Class for Managing HTTP Header Values</h2><br/>
 * <p>
 *     Extends <code>HashMap&lt;String,ArrayList&lt;String&gt;&gt;</code>
 * </p>
 */
public class RequestHeaders extends HashMap<String, ArrayList<String>> {


    private Headers headers;
    private String method;
    public boolean isCORS = false;
    public boolean accessAllowed = true;

    /**
     * <p>
     *     Create a new header object from the input and method
     * </p>
     * @param headers   The local decoded headers
     * @param method    Method
     */
    public RequestHeaders(Headers headers,String method) {
        // Method must be set before load, which reads it to detect CORS preflight.
        this.headers = headers;
        this.method = method;
        this.load();
    }

    /**
     * <p>
     *     Determine whether the input string is contained as a key
     *     ignoring case.  If one is found, return <code>true</code>
     * </p>
     * @param key   String to use as a search
     * @return      <code>true</code> if key is found, else <code>false</code>
     */
    public boolean containsKey(String key) {
        for(String entry : this.keySet()) {
            // Stored keys are upper case; comparing ignoring case makes "content-type" and
            // "CONTENT-TYPE" both match.
            if(entry.toUpperCase().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     *     Find the key that equals the input string ignoring
     *     case and return the corresponding value.  Return
     *     <code>null</code> if it can not find the key.
     * </p>
     * @param key   String to use as a search
     * @return      The value or <code>null</code> of the
     *              key was not found
     */
    public ArrayList<String> getValue(String key) {
        for(String entry : this.keySet()) {
            if(entry.toUpperCase().equalsIgnoreCase(key)) {
                ArrayList<String> list = this.get(entry);
                return list;
            }
        }
        return null;
    }

    /**
     *
     * Load the given headers, storing each header name in upper case
     * together with its list of values.
     *
     * @return  Returns the number of entries in this hashMap
     */
    public int load(Headers headers) {
        this.headers = headers;
        return load();
    }

    private int load() {
        Iterator<String> iterator = headers.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            String ckey = key.toUpperCase();
            ArrayList<String> list = new ArrayList<String>();
            // An OPTIONS request carrying Access-Control-Request-Headers marks the request as a
            // CORS preflight.
            if(this.method.equalsIgnoreCase("OPTIONS") &&
                    "Access-Control-Request-Headers".equalsIgnoreCase(ckey)) {
                this.isCORS = true;
            }
            // Headers normalizes its own keys, so looking up by the upper-cased name still finds
            // the values.
            for(String entry : headers.get(ckey)) {
                list.add(entry);
            }
            // Header names differing only in case land on the same upper-case key, and the last
            // one wins.
            this.put(ckey,list);
        }

        return this.size();
    }

    /**
     * <p>
     *     Convert the headers into an XML string representation
     * </p>
     * @return  String representation in XML format
     */
    public String toXml() {

        String out = "<headers>";

        for(String key : this.keySet()) {
            ArrayList<String> list = this.get(key);
            out += "<key>" + escapeXml(key);
            for(String value : list) {
                // Names and values are escaped so that markup characters remain plain text.
                out += "<value>" + escapeXml(value) + "</value>";
            }
            out += "</key>";
        }
        out += "</headers>";

        return out;
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String getOne(String key) {
        // A plain case-sensitive lookup, unlike getValue; an empty list gives null.
        ArrayList<String> list = this.get(key);
        if(list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * <p>
     *     Convert the xml string and populate the headers
     * </p>
     * @param xmlString The xml representation of the headers
     * @throws RestServiceException
     */
    public void fromXml(String xmlString)
            throws RestServiceException {
        try {
            String key = "";
            ArrayList<String> list = null;

            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Coalescing joins adjacent text into one event, so a single nextEvent call reads a
            // whole name or value.
            factory.setProperty(XMLInputFactory.IS_COALESCING, true);
            // DTDs and external entities are disabled so parsing the input cannot load outside
            // content.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLEventReader xmlReader =
                    factory.createXMLEventReader(new ByteArrayInputStream(xmlString.getBytes()));
            outer: while(xmlReader.hasNext()) {

                XMLEvent event = xmlReader.nextEvent();
                if(event.isStartElement()) {
                    StartElement element = event.asStartElement();
                    if("headers".equalsIgnoreCase(element.getName().getLocalPart())) {
                        //
                        //  conforms.  Do nothing
                        //
                    } else if("key".equalsIgnoreCase(element.getName().getLocalPart())) {
                        // The key element's text must come immediately after its start tag; an
                        // empty key or one followed by a child tag throws a ClassCastException.
                        key = xmlReader.nextEvent().asCharacters().getData();
                        list = new ArrayList<String>();
                    } else if("value".equalsIgnoreCase(element.getName().getLocalPart())) {
                        // A value outside a key element hits a null list and throws.
                        list.add(xmlReader.nextEvent().asCharacters().getData());
                    }
                } else if(event.isEndElement()) {
                    EndElement element = event.asEndElement();
                    if("headers".equalsIgnoreCase(element.getName().getLocalPart())) {
                        //
                        //  We are done.  Return
                        //
                        break outer;
                    } else if("key".equalsIgnoreCase(element.getName().getLocalPart())) {
                        //
                        //  Write the new pair to the table and reset
                        //  both variables
                        //
                        this.put(key,list);
                        key = "";
                        list = null;
                    }
                }
            }

        } catch (XMLStreamException e) {
            throw new RestServiceException(e.getMessage(),e);
        }
    }

    public String toJson() {

        String out = "{\"headers\":[";
        boolean firstSet = true;

        for(String key : this.keySet()) {
            ArrayList<String> list = this.get(key);
            // Keys and values are not escaped when building this string.
            out += (firstSet ? "" : ",") + "{\"key\":\"" + key + "\",\"values\":[";
            firstSet = false;

            boolean first = true;
            for(String value : list) {
                out += (first ? "" : ",") + "{\"value\":\"" + value + "\"}";
                first = false;
            }
            out += "]}";
        }

        out += "]}";

        return out;
    }
    /**
     * <p>
     *     Overrides the toString() method of the <code>Object</code>
     *     class.  Converts this headers table into a usable report.
     * </p>
     * @return  Human readable RequestHeaders
     */
    @Override
    public String toString() {

        String out = "Header Name                              Header Value" + "\n";
        out += "---------------------------------------- ----------------------------------------" + "\n";

        for(String key : this.keySet()) {
            for(String value : this.get(key)) {
                // Names are padded to 40 characters to line up with the header row, with one line
                // per value.
                out += StringUtil.rpad(key, 40, " ") + " " + value + "\n";
            }
        }
        return out;
    }
}
