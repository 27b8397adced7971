/*
 * Describes one level of a hierarchy: its names, caption, level properties, a boolean all flag,
 * and an optional UxDiscoverLevelType from YEAR down to SECOND.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverLevel implements UxSerializable
{
  private final String uniqueName;
  private final String name;
  private final String caption;
  private final List<UxDiscoverLevelProperty> properties;
  private final boolean all;
  @Nullable
  private final UxDiscoverLevelType type;

  /**
   * The type argument may be null, which is what UxDiscoverLevelType.valueOf returns for a null or
   * unmatched source type.
   */
  public UxDiscoverLevel( String uniqueName, String name, String caption, List<UxDiscoverLevelProperty> properties, boolean all,
                          @Nullable UxDiscoverLevelType type )
  {
    this.uniqueName = uniqueName;
    this.name = name;
    this.caption = caption;
    this.properties = properties;
    this.all = all;
    this.type = type;
  }
}
