/*
 * Serializable list of tabular names; the default form starts with an empty mutable list.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.UxSerializable;

import java.util.ArrayList;
import java.util.List;

public class UxTabularNames implements UxSerializable {

  private final List<UxTabularName> names;

  public UxTabularNames() {
    this(new ArrayList<>());
  }

  public UxTabularNames(List<UxTabularName> names) {
    this.names = names;
  }

  /**
   * Returns the held list itself, so any addition is seen by this object.
   */
  public List<UxTabularName> names() {
    return this.names;
  }

}
