/*
 * Action result that carries two UxProperty lists, named additional and driver, and has no
 * accessors.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxProperties extends UxActionResult {
  private final List<UxProperty> additional;
  private final List<UxProperty> driver;

  public UxProperties(List<UxProperty> additional, List<UxProperty> driver) {
    this.additional = additional;
    this.driver = driver;
  }
}
