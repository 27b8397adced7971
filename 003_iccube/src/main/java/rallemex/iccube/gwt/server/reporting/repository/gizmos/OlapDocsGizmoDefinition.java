/*
 * Pairs a gizmo's name record with its JSON content, both held in public final fields.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

public class OlapDocsGizmoDefinition {
    public final OlapDocsGizmoName name;
    public final String json;

    public OlapDocsGizmoDefinition(OlapDocsGizmoName name, String json) {
        this.name = name;
        this.json = json;
    }
}
