/*
 * Top-level action result for a schema discovery, pairing the schema name with its list of
 * discovered cubes.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxDiscoverSchemaResult extends UxActionResult
{
  private final String name;
  private final List<UxDiscoverCube> cubes;

  public UxDiscoverSchemaResult( String name, List<UxDiscoverCube> cubes )
  {
    this.name = name;
    this.cubes = cubes;
  }
}
