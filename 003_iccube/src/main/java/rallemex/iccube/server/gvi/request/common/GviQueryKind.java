/*
 * Query categories; GviQuery defaults to OTHER and prints the name in tracking info.
 */
package rallemex.iccube.server.gvi.request.common;

public enum GviQueryKind {
    LOAD, MDX, SQL, OTHER
}
