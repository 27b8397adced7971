/*
 * Lists the five serializable lazy tree kinds that a tree result carries.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxSerializable;

public enum UxLazyTreeKind implements UxSerializable {
  BROWSE_SCHEMA, DEBUG_MDX, FILE_CHOOSER, MEASURES, SEMANTIC_LAYER
}
