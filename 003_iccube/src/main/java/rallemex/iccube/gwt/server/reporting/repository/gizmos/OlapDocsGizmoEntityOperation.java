/*
 * Names the file and folder operations that can be applied to gizmo entities.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

public enum OlapDocsGizmoEntityOperation {
    save,
    saveAs,
    rename,
    move,
    delete,
    createFolder,
    moveFolder,
    deleteFolder
}
