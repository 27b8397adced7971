/*
 * Holds optional descriptive metadata for a gadget as a subtype of the gizmo meta type, and any of
 * its fields may be null.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import org.jetbrains.annotations.Nullable;

public class OlapDocsGizmoGadgetMeta extends OlapDocsGizmoMeta {
    @Nullable
    public final String synopsis;
    @Nullable
    public final String schema;
    @Nullable
    public final String theme;
    @Nullable
    public final String image;

    /**
     * Stores the four values as given, with no checks.
     */
    public OlapDocsGizmoGadgetMeta(@Nullable String synopsis, @Nullable String schema, @Nullable String theme, @Nullable String image) {
        this.synopsis = synopsis;
        this.schema = schema;
        this.theme = theme;
        this.image = image;
    }
}
