/*
 * Holds the discovered description of one cube: its name, its caption, a perspective flag, and
 * separate lists of dimensions, measures, user measures and calculated members. The dimensions are
 * UxDiscoverDimension objects and the three member lists hold UxDiscoverMember objects.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxDiscoverCube implements UxSerializable
{
  private final String name;
  private final String caption;
  private final boolean perspective;
  private final List<UxDiscoverDimension> dimensions;
  private final List<UxDiscoverMember> measures;
  private final List<UxDiscoverMember> userMeasures;
  private final List<UxDiscoverMember> calcMembers;

  /**
   * Stores each argument as given. The lists are kept by reference, not copied, so later changes
   * the caller makes to them show through here.
   */
  public UxDiscoverCube( String name,
                         String caption,
                         boolean perspective,
                         List<UxDiscoverDimension> dimensions,
                         List<UxDiscoverMember> measures,
                         List<UxDiscoverMember> userMeasures,
                         List<UxDiscoverMember> calcMembers )
  {
    this.name = name;
    this.caption = caption;
    this.perspective = perspective;
    this.dimensions = dimensions;
    this.measures = measures;
    this.userMeasures = userMeasures;
    this.calcMembers = calcMembers;
  }
}
