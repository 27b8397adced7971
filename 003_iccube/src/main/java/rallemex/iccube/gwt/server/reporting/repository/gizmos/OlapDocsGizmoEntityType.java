/*
 * Maps each of the four gizmo kinds to a repository path entry and a file extension.
 */
package rallemex.iccube.gwt.server.reporting.repository.gizmos;

import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;

public enum OlapDocsGizmoEntityType {
    APPLICATION(OlapDocsRepository.NODE_IC3_REPORT_GIZMOS_APPLICATIONS_NAME_MF, ".icc-app"),
    DASHBOARD(OlapDocsRepository.NODE_IC3_REPORT_GIZMOS_DASHBOARDS_NAME_MF, ".icc-report"),
    GADGET(OlapDocsRepository.NODE_IC3_REPORT_GIZMOS_GADGETS_NAME_MF, ".icc-gadget"),
    QUERY(OlapDocsRepository.NODE_IC3_REPORT_GIZMOS_QUERIES_NAME_MF, ".icc-mdx");

    /**
     * Path entry taken from a constant of OlapDocsRepository, one per kind.
     */
    public final OlapPathEntry path;
    /**
     * File extension with its leading dot, such as ".icc-report" for DASHBOARD.
     */
    public final String extension;

    OlapDocsGizmoEntityType(OlapPathEntry path, String extension) {
        this.path = path;
        this.extension = extension;
    }
}
