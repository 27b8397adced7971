/*
 * File types named in the "file" parameter; Unknown parses but selects no file.
 */
package rallemex.iccube.ux.admin.queries.configuration.file;

import rallemex.iccube.ux.UxSerializable;

public enum UxServerConfFileType implements UxSerializable {
  Conf, ConfNotifs, Unknown
}
