/*
 * Describes one discovered hierarchy by its names, caption and ordered levels, plus an all member
 * and an optional default member. It sits inside a UxDiscoverDimension and reuses UxDiscoverMember
 * for both members.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverHierarchy implements UxSerializable
{
  private final String uniqueName;
  private final String name;
  private final String caption;
  private final List<UxDiscoverLevel> levels;
  private final UxDiscoverMember allMember;
  @Nullable
  private final UxDiscoverMember defaultMember;

  /**
   * The parameter all is stored in the field allMember. Only defaultMember is marked as allowed to
   * be null.
   */
  public UxDiscoverHierarchy( String uniqueName,
                              String name,
                              String caption,
                              List<UxDiscoverLevel> levels,
                              UxDiscoverMember all,
                              @Nullable UxDiscoverMember defaultMember )
  {
    this.uniqueName = uniqueName;
    this.name = name;
    this.caption = caption;
    this.levels = levels;
    this.allMember = all;
    this.defaultMember = defaultMember;
  }
}
