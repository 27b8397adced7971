/*
 * Wraps a cube, its facts, an optional dimension and a data view link as a used-by entry tagged
 * bridge. The constructor rejects links whose isBridge() returns false. getTableIds reads bridge
 * table ids only from the OlapBuilderDataViewLinks implementation.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderBridgeRef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderBridge implements IOlapBuilderUsedByDef {
  private final IOlapBuilderCubeDef cube;
  private final IOlapBuilderBaseFactsDef <?, ?>facts;
  @Nullable
  private final IOlapBuilderDimensionDef <?>dimension;
  private final IOlapBuilderDataViewLinksDef bridge;

  public UxBuilderBridge(IOlapBuilderCubeDef cube,
                         IOlapBuilderBaseFactsDef <?, ?>facts,
                         @Nullable IOlapBuilderDimensionDef <?>dimension,
                         IOlapBuilderDataViewLinksDef bridge) {
    this.cube = cube;
    this.facts = facts;
    this.dimension = dimension;
    this.bridge = bridge;

    // The fields are assigned before this check, but the exception keeps the object from being
    // returned.
    if (!bridge.isBridge()) {
      throw new RuntimeException("internal error : unexpected link");
    }
  }

  @Override
  public IOlapBuilderUsedByKind getUsedByTag() {
    return IOlapBuilderUsedByKind.bridge;
  }

  @Override
  public String getName() {
    // Example: facts "Sales" with dimension "Product" gives "Sales : Product"; without a dimension
    // the result is just "Sales".
    return this.facts.getName() + (this.dimension != null ? " : " + this.dimension.getName() : "");
  }

  public List<String> getTableIds() {
    // Other link implementations, and links with no bridge defs, yield an empty immutable list.
    if (bridge instanceof OlapBuilderDataViewLinks) {
      OlapBuilderDataViewLinks link = (OlapBuilderDataViewLinks) bridge;
      OlapBuilderDataViewLinks.OlapBuilderBridges defs = link.getBridgeDefs();
      if (defs != null) {
        // A new mutable list is built on each call. Entries keep bridge order and skip null table
        // ids, so refs [t1, null, t2] give [t1, t2].
        List<String> tableIds = new ArrayList<>();
        List<OlapBuilderBridgeRef> simpleBridges = defs.getBridges();
        for (OlapBuilderBridgeRef simpleBridge : simpleBridges) {
          String bridgeTableId = simpleBridge.getBridgeTableId();
          if (bridgeTableId != null) {
            tableIds.add(bridgeTableId);
          }
        }
        return tableIds;
      }
    }
    return Collections.emptyList();
  }

  public IOlapBuilderCubeDef getCube() {
    return cube;
  }

  public IOlapBuilderBaseFactsDef <?, ?>getFacts() {
    return facts;
  }
}
