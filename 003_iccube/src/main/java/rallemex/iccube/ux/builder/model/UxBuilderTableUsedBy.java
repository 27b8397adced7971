/*
 * Callback that receives a tabular data id, possibly null, together with one usage of it.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface UxBuilderTableUsedBy {
  void onUsedBy(@Nullable String tabularDataId, IOlapBuilderUsedByDef usedBy);
}
