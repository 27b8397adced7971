/*
 * Immutable action result that describes one lazy tree response. It carries a kind, an optional
 * status, tree id and node id, and an optional list of nodes. The recursive NODE bound makes every
 * node in the list use the same node id type.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAbstractLazyTree<NODE_ID, NODE extends UxAbstractLazyTreeNode<NODE_ID, NODE>> extends UxActionResult {
  @Nullable
  private final UxLazyTreeStatus status;
  /**
   * treeKind is the only field not marked nullable.
   */
  private final UxLazyTreeKind   treeKind;
  @Nullable
  private final String           treeId;
  @Nullable
  private final NODE_ID          nodeId;
  @Nullable
  private final List<NODE>       nodes;

  public UxAbstractLazyTree(@Nullable UxLazyTreeStatus status,
                            UxLazyTreeKind treeKind,
                            @Nullable String treeId,
                            @Nullable NODE_ID nodeId,
                            @Nullable List<NODE> nodes) {
    this.status = status;
    this.treeKind = treeKind;
    this.treeId = treeId;
    this.nodeId = nodeId;
    this.nodes = nodes;
  }
}
