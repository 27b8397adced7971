/*
 * Wraps one use-case id string, returned unchanged by id().
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.iccube.ux.UxSerializable;

public class UxUseCaseRef implements UxSerializable {
  private final String id;

  public UxUseCaseRef(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }
}
