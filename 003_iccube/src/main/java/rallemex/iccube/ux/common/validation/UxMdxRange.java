/*
 * Wraps a list of regions, each a from/to span on one line; the three-int constructor is a
 * shortcut for a range of one region.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

import java.util.Collections;
import java.util.List;

public class UxMdxRange implements UxSerializable {

  private final List<UxMdxRangeRegion> regions;

  /**
   * Collections.singletonList is immutable, so adding to the list from getRegions() fails for
   * ranges built here.
   */
  public UxMdxRange(int from, int to, int lineNumber) {
    this(Collections.singletonList(new UxMdxRangeRegion(from, to, lineNumber)));
  }

  public UxMdxRange(List<UxMdxRangeRegion> regions) {
    this.regions = regions;
  }

  public List<UxMdxRangeRegion> getRegions() {
    return regions;
  }
}
