/*
 * Holds the result of a usage scan: a map from tabular data id to its usages, and the set of ids
 * found with no usage. Both collections are kept as passed in, and the no-argument form uses
 * immutable empty ones.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTabularDataUsage {
  private final Map<String, List<IOlapBuilderUsedByDef>> usedBy;
  private final Set<String> notUsed;

  public UxBuilderTabularDataUsage() {
    this(Collections.emptyMap(), Collections.emptySet());
  }

  public UxBuilderTabularDataUsage(Map<String, List<IOlapBuilderUsedByDef>> usedBy, Set<String> notUsed) {
    this.usedBy = usedBy;
    this.notUsed = notUsed;
  }

  @Nullable
  public List<IOlapBuilderUsedByDef> getUsedBy(UxBuilderTableReference table) {
    return getUsedBy(table.getTableId());
  }

  /**
   * Gives null for any id without an entry, which includes both not-used ids and ids never
   * scanned; isNotUsed is what tells them apart.
   */
  public List<IOlapBuilderUsedByDef> getUsedBy(String uuid) {
    return usedBy.get(uuid);
  }

  public boolean isNotUsed(UxBuilderTableReference table) {
    return isNotUsed(table.getTableId());
  }

  public boolean isNotUsed(String uuid) {
    return notUsed.contains(uuid);
  }

  /**
   * Returns the held set itself; for the default instance that set is immutable.
   */
  public Set<String> getNotUsed() {
    return notUsed;
  }

}
