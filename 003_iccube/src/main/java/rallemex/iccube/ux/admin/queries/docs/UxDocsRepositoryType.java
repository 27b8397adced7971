/*
 * Lists the three docs repository kinds; their constant names are the values exchanged as "repo"
 * and "repositoryId".
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;

public enum UxDocsRepositoryType implements UxSerializable {

    FILE_SYSTEM_ROOT,
    WEB_PUBLIC,
    WEB_DOCS

}
