/*
 * Describes one discovered dimension by unique name, name and caption, together with its
 * hierarchies; UxDiscoverCube holds a list of these.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxDiscoverDimension implements UxSerializable
{
  private final String uniqueName;
  private final String name;
  private final String caption;
  private final List<UxDiscoverHierarchy> hierarchies;

  public UxDiscoverDimension( String uniqueName, String name, String caption, List<UxDiscoverHierarchy> hierarchies )
  {
    this.uniqueName = uniqueName;
    this.name = name;
    this.caption = caption;
    this.hierarchies = hierarchies;
  }
}
