/*
 * Lists the ways a gizmo can be saved, each mapped to an entity operation.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

public enum OlapDocsGizmoSaveMode {
    save, saveAs, rename;

    /**
     * rename maps to the move operation rather than to rename. The final throw is reached only if
     * a constant has no case here.
     */
    public OlapDocsGizmoEntityOperation toOperation() {
        switch (this) {
            case save: {
                return OlapDocsGizmoEntityOperation.save;
            }
            case saveAs: {
                return OlapDocsGizmoEntityOperation.saveAs;
            }
            case rename: {
                return OlapDocsGizmoEntityOperation.move;
            }
        }
        throw new RuntimeException("internal error: unexpected mode [" + this + "]");
    }
}
