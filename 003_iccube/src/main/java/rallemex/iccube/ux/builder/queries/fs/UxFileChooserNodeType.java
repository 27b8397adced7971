/*
 * Kinds of nodes in a file chooser tree: folders and files.
 */
package rallemex.iccube.ux.builder.queries.fs;

import rallemex.iccube.ux.UxSerializable;

public enum UxFileChooserNodeType implements UxSerializable {
    Folder,
    File,
}
