/*
 * Optional bypass mode, READ or WRITE, passed to the docs permission lookups.
 */
package rallemex.iccube.gwt.server.reporting.repository;

public enum OlapDocsPermsBypass {
    READ,
    WRITE,
}
