/*
 * Says whether an upload accepts one file or several.
 */
package rallemex.iccube.ux.common.file;

import rallemex.iccube.ux.UxSerializable;

public enum UxFileUploadCardinality implements UxSerializable {
    SINGLE,MULTI;
}
