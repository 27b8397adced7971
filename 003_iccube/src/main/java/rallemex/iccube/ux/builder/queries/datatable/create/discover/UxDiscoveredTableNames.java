/*
 * Holds the result of table discovery: the table names in the order given, plus a truncated flag.
 * The no-argument constructor gives an empty list and false.
 */
package rallemex.iccube.ux.builder.queries.datatable.create.discover;

import rallemex.iccube.ux.UxActionResult;

import java.util.ArrayList;
import java.util.List;

public class UxDiscoveredTableNames extends UxActionResult {
  public final List<String> names;
  public final boolean truncated;

  public UxDiscoveredTableNames() {
    this(new ArrayList<>(), false);
  }

  public UxDiscoveredTableNames(List<String> names, boolean truncated) {
    this.names = names;
    this.truncated = truncated;
  }
}
