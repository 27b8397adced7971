/*
 * Serializable uuid and caption pair, used by UxTabularInfo and UxTabularNames.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.UxSerializable;

public class UxTabularName implements UxSerializable {

  private final String uuid;
  private final String caption;

  public UxTabularName(String uuid, String caption) {
    this.uuid = uuid;
    this.caption = caption;
  }

  public String getUUID() {
    return uuid;
  }

  public String getCaption() {
    return caption;
  }

}
