/*
 * List of tabular infos together with a uuid for the available facts columns.
 */
package rallemex.iccube.ux.builder.model;

import java.util.ArrayList;
import java.util.List;

public class UxTabularInfos {

  private final List<UxTabularInfo> infos;
  private final String availableFactsColumnsUUID;

  /**
   * Starts with an empty mutable list and the literal "n/a" as the facts columns uuid.
   */
  public UxTabularInfos() {
    this(new ArrayList<>(), "n/a");
  }

  public UxTabularInfos(List<UxTabularInfo> infos, String availableFactsColumnsUUID) {
    this.infos = infos;
    this.availableFactsColumnsUUID = availableFactsColumnsUUID;
  }

  /**
   * Returns the held list itself, so callers can add to it.
   */
  public List<UxTabularInfo> infos() {
    return this.infos;
  }

}
