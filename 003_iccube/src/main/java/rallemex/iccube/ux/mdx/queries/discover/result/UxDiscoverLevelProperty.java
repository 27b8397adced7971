/*
 * Describes one property attached to a level: its name, an attribute flag and a value type from
 * UxDiscoverLevelPropertyType. UxDiscoverLevel holds a list of these.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

public class UxDiscoverLevelProperty implements UxSerializable
{
  private final String name;
  private final boolean attribute;
  private final UxDiscoverLevelPropertyType type;

  public UxDiscoverLevelProperty( String name, boolean attribute, UxDiscoverLevelPropertyType type )
  {
    this.name = name;
    this.attribute = attribute;
    this.type = type;
  }
}
