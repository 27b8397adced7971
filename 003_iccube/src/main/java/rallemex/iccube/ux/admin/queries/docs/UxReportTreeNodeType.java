/*
 * The two node kinds a tree node can carry: folder or report.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;

public enum UxReportTreeNodeType implements UxSerializable {
    FOLDER,
    REPORT
}
