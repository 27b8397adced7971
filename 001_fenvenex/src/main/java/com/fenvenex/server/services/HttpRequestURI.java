/*
 * Captures the request target of an HTTPS exchange: the raw query, the first Content-type header
 * and a file path placed under a document base. A bare "/" maps to index.html under the base. Any
 * other path is normalized first, so that ".", "..", repeated separators and backslashes collapse
 * before the base is prefixed.
 */
package com.fenvenex.server.services;

import com.sun.net.httpserver.HttpsExchange;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

public class HttpRequestURI {

    private String documentBase = null;
    private String path;
    private String query;
    private String objectClass;
    private String objectId;
    private String contentType;
    private HashMap<String,String> postContent = null;

    public HttpRequestURI(URI uri, HttpsExchange exchange, String docBase) {

        this.documentBase = docBase;
        this.path = uri.getPath();
        this.query  = uri.getQuery();
        // The content type is null when the request carries no Content-type header.
        this.contentType = exchange.getRequestHeaders().get("Content-type") != null ?
                                exchange.getRequestHeaders().getFirst("Content-type") : null;
        // Only an exact "/" gets the index page; "/docs/" goes through normalization and keeps its
        // trailing slash.
        if("/".equalsIgnoreCase(path)) {
            this.path = docBase + "/index.html";
        } else {
            this.path = docBase + normalizePath(path);
        }
    }

    /**
     * For example, "/a/./b/../c//d/" leaves the segments a, c and d and returns "/a/c/d/". Because
     * ".." on an empty stack removes nothing, "/../x" becomes "/x", so the result never climbs
     * above the base.
     */
    private static String normalizePath(String path) {
        if(path == null) {
            return null;
        }
        Deque<String> segments = new ArrayDeque<String>();
        // Splits on runs of forward or back slashes, so "a\\b" and "a//b" both give the segments a
        // and b.
        for(String segment : path.split("[/\\\\]+")) {
            if(segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if("..".equals(segment)) {
                segments.pollLast();
                continue;
            }
            segments.addLast(segment);
        }
        StringBuilder normalized = new StringBuilder();
        for(String segment : segments) {
            normalized.append('/').append(segment);
        }
        // An empty result becomes "/", and a trailing slash in the input is kept.
        if(normalized.length() == 0 || path.endsWith("/")) {
            normalized.append('/');
        }
        return normalized.toString();
    }

    public HashMap<String, String> getPostContent() {
        return this.postContent;
    }

    @Override
    public String toString() {

        String out = "Name                   Value\n";
        out += "---------------------- ----------------------------------------\n";
        out += "Path                   " + this.path + "\n";
        out += "Query                  " + this.query + "\n";
        out += "Content Type           " + this.contentType + "\n";

        return out;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
