/*
 * Empty abstract base for per-kind metadata attached to gizmo names.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

public abstract class OlapDocsGizmoMeta {
}
