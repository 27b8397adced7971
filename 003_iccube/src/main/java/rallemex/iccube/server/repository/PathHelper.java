/*
 * Builds the fixed repository locations under one root path. Each method appends one or more
 * constant entry names to the result of a shorter method, so the locations form a tree: root, then
 * the report folder, then app, backups, local and data beneath it, with gizmos under data and
 * per-type shared and users folders under gizmos. The root given to the constructor is the only
 * state, and the forceGlobal flag is passed down the chain.
 */
package rallemex.iccube.server.repository;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;

public class PathHelper {

    /**
     * Base of every path produced here; each other method reaches it through NODE_ROOT_PATH.
     */
    private final OlapPath root;

    public PathHelper(OlapPath root) {
        this.root = root;
    }

    public OlapPath NODE_ROOT_PATH(boolean forceGlobal) {
        return root;
    }

    public OlapPath NODE_ROOT_IC3_REPORT_PATH(boolean forceGlobal) {
        return NODE_ROOT_PATH(forceGlobal)
                .append(OlapDocsRepository.NODE_IC3_REPORT_NAME_MF);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_APP_PATH(boolean forceGlobal) {
        return NODE_ROOT_IC3_REPORT_PATH(forceGlobal)
                .append(OlapDocsRepository.NODE_IC3_REPORT_APP_NAME);
    }

    /**
     * Backups sit beside the app folder under the report folder, not inside the app folder.
     */
    public OlapPath NODE_ROOT_IC3_REPORT_APP_BACKUPS_PATH(boolean forceGlobal) {
        return NODE_ROOT_IC3_REPORT_PATH(forceGlobal)
                .append(OlapDocsRepository.NODE_IC3_REPORT_APP_BACKUPS_NAME);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_APP_LOCAL_PATH(boolean forceGlobal) {
        return NODE_ROOT_IC3_REPORT_PATH(forceGlobal)
                .append(OlapDocsRepository.NODE_IC3_REPORT_APP_LOCAL_NAME);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_PATH(boolean forceGlobal) {
        // Two entries are appended at once, so gizmos live under the data folder: report, then
        // data, then gizmos.
        return NODE_ROOT_IC3_REPORT_PATH(forceGlobal)
                .append(OlapDocsRepository.NODE_IC3_REPORT_DATA_NAME, OlapDocsRepository.NODE_IC3_REPORT_GIZMOS_NAME);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
        // The entity type's own path segment selects the per-type subfolder beneath gizmos.
        return NODE_ROOT_IC3_REPORT_GIZMOS_PATH(forceGlobal).append(type.path);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_SHARED_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
        return NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(forceGlobal, type)
                .append(OlapDocsRepository.NODE_IC3_REPORT_DATA_SHARED_NAME);
    }

    public OlapPath NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_USERS_PATH(boolean forceGlobal, OlapDocsGizmoEntityType type) {
        return NODE_ROOT_IC3_REPORT_GIZMOS_ENTITY_PATH(forceGlobal, type)
                .append(OlapDocsRepository.NODE_IC3_REPORT_DATA_USERS_NAME);
    }

    /**
     * Takes no flag and always passes false down the chain.
     */
    public OlapPath NODE_ROOT_IC3_REPORT_DATA_PATH() {
        return NODE_ROOT_IC3_REPORT_PATH(false)
                .append(OlapDocsRepository.NODE_IC3_REPORT_DATA_NAME);
    }

}
