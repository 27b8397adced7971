package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.utilities.string.StringUtil;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class RestRequestURI {
    // /api/system/nonces?non=0&mac=AAA
    private String path;        // /api/system/nonces
    private String query;       // non=0&mac=AAA

    private String objectClass; // system
    private String objectId;    // nonces
    private String contentType;
    private HashMap<String, String> postContent = null;

    /**
     * For "/api/system/nonces", a split that keeps the leading empty part gives ["", "api", "system",
     * "nonces"], so objectClass is "system" and objectId is "nonces"; a bare "/api" gives an empty
     * objectClass.
     */
    public RestRequestURI(URI uri, HttpsExchange request) {
        path = uri.getPath();
        query = uri.getQuery();

        // The query is parsed first, so its pairs are lost if a form body is also read, because
        // addPostContent starts a fresh map each time.
        addPostContent(uri.getRawQuery());

        ArrayList<String> parts = StringUtil.split(path, '/');
        objectClass = parts.size() > 2 ? parts.get(2) : "";
        if (parts.size() > 3)
            objectId = parts.get(3);
        else
            objectId = null;

        // Headers.get returns a List, so toString gives a bracketed form such as
        // "[application/x-www-form-urlencoded]", and the comparison below matches that bracketed
        // form. A header carrying parameters such as a charset also matches.
        contentType = request.getRequestHeaders().get("Content-type") != null ? request.getRequestHeaders().get("Content-type").toString() : null;

        // try to parse out any post content
        if (contentType != null && contentType.matches("(?is)\\[application/x-www-form-urlencoded\\s*(;.*)?\\]")) {
            try {
                parseContentNVP(request);
            }
            catch (IOException ex) {
                // A body read failure is only logged; the object is still built, and postContent
                // keeps whatever the query produced.
                ServerConsoleHandler.error(this, ex);
            }
        }
    }

    /**
     * Null when neither the query nor the body held any text; callers must check for this.
     */
    public HashMap<String, String> getPostContent() {
        return postContent;
    }

    /**
     * Reads the whole request body into memory until end of stream, then decodes it as UTF-8 and
     * parses it as name=value pairs.
     */
    private void parseContentNVP(HttpsExchange request) throws IOException {
        InputStream is = request.getRequestBody();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteChunk = new byte[4048];
        int n;

        while (( n = is.read(byteChunk, 0, byteChunk.length)) != -1) {
            baos.write(byteChunk, 0, n);
        }
        baos.flush();
        byte[] payload = baos.toByteArray();
        ServerConsoleHandler.debug(this, "======> " + payload.length + " were read");

        addPostContent(new String(payload, StandardCharsets.UTF_8));
    }
    /**
     * Replaces postContent on every call that gets a valid string, so only the last source parsed
     * survives. Pairs with no '=' are dropped, a repeated name keeps its last value, and values are
     * URL-decoded as UTF-8. For "a=1%2B2+3&b", the map holds a -> "1+2 3"; a value that is not
     * validly encoded, such as "100%", is kept as sent.
     */
    public void addPostContent(String query) {
        if (!StringUtil.isValid(query)) return;
        postContent = new HashMap<>();
        ArrayList<String> pairs = StringUtil.split(query, '&');
        for (String nvp : pairs) {
            if (nvp.indexOf('=') >= 0) {
                String parm = nvp.substring(0, nvp.indexOf('='));
                // Splits at the first '=', so "k=a=b" gives the value "a=b".
                String value = nvp.substring(nvp.indexOf('=')+1);
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException notEncoded) { }
                postContent.put(parm, value);
            }
        }
    }

    public String toString() {
        String out;
        out = "Name                   Value\n" +
                "---------------------- ----------------------------------------\n";
        out += "Path                   "+path+"\n";
        out += "Query                  "+query+"\n";
        out += "Object Class           "+objectClass+"\n";
        out += "Object Id              "+objectId+"\n";
        out += "Content Type           "+contentType+"\n";
        return out;
        
    }
    /**
     * Gets the value of path
     *
     * @return the value of path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Sets the value of path
     *
     * @param path Value to assign to this.path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the value of query
     *
     * @return the value of query
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * Sets the value of query
     *
     * @param query Value to assign to this.query
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Gets the value of objectClass
     *
     * @return the value of objectClass
     */
    public String getObjectClass() {
        return this.objectClass;
    }

    /**
     * Sets the value of objectClass
     *
     * @param objectClass Value to assign to this.objectClass
     */
    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Gets the value of objectId
     *
     * @return the value of objectId
     */
    public String getObjectId() {
        return this.objectId;
    }

    /**
     * Sets the value of objectId
     *
     * @param objectId Value to assign to this.objectId
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Gets the value of contentType
     *
     * @return the value of contentType
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Sets the value of contentType
     *
     * @param contentType Value to assign to this.contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
