/*
 * Serializable pairing of a tabular name with its column key parts; uuid and caption are read
 * through the name.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.queries.facts.mappings.UxLevelKeyPart;

import java.util.List;

public class UxTabularInfo implements UxSerializable {

  private final UxTabularName name;
  /**
   * Held for serialization; this class gives it no getter.
   */
  private final List<UxLevelKeyPart> columns;

  public UxTabularInfo(UxTabularName name, List<UxLevelKeyPart> columns) {
    this.name = name;
    this.columns = columns;
  }

  public String getUUID() {
    return name.getUUID();
  }

  public String getCaption() {
    return name.getCaption();
  }

}
