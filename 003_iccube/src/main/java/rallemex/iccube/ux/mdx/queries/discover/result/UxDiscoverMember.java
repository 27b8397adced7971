/*
 * Describes one discovered member; its UxDiscoverMemberType marks whether it is a plain member, a
 * measure, a user measure or a calculated member. It also carries names, caption, visibility, an
 * optional display folder and the unique name of its hierarchy.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverMember implements UxSerializable
{
  private final String uniqueName;
  private final String name;
  private final String caption;
  private final UxDiscoverMemberType type;
  private final boolean visible;
  @Nullable
  private final String displayFolder;
  private final String hierarchyUniqueName;

  /**
   * displayFolder is the only argument marked nullable. hierarchyUniqueName is held as a plain
   * string, not as a reference to a UxDiscoverHierarchy object.
   */
  public UxDiscoverMember( String uniqueName,
                           String name,
                           String caption,
                           UxDiscoverMemberType type,
                           boolean visible,
                           @Nullable String displayFolder,
                           String hierarchyUniqueName )
  {
    this.uniqueName = uniqueName;
    this.name = name;
    this.caption = caption;
    this.type = type;
    this.visible = visible;
    this.displayFolder = displayFolder;
    this.hierarchyUniqueName = hierarchyUniqueName;
  }

}
