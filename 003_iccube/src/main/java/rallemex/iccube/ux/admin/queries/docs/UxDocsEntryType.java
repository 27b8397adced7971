/*
 * The two kinds of docs entry, folder and file, serializable for the client.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;

public enum UxDocsEntryType implements UxSerializable {

  FOLDER,

  FILE
  ;
}
