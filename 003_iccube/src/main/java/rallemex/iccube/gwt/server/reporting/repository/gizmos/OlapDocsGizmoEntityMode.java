/*
 * Lists the two modes a gizmo entity can be in: viewing or editing.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

public enum OlapDocsGizmoEntityMode {
    VIEWING,
    EDITING
}
