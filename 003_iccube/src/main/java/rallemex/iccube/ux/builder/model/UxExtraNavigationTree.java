/*
 * Lazy tree of extra navigation nodes with string keys; beyond what the base tree holds, it adds
 * an optional list of actions for multi-selection.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTree;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;
import rallemex.iccube.ux.common.action.UxAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxExtraNavigationTree extends UxAbstractLazyTree<String, UxExtraNavigationNode> {

  /**
   * Stored exactly as given, and it may be null.
   */
  @Nullable
  private final List<UxAction> multiSelectionActions;

  public UxExtraNavigationTree(@Nullable UxLazyTreeStatus status, UxLazyTreeKind treeKind, @Nullable String treeId, @Nullable String nodeId, @Nullable List<UxExtraNavigationNode> nodes, @Nullable List<UxAction> multiSelectionActions) {
    super(status, treeKind, treeId, nodeId, nodes);
    this.multiSelectionActions = multiSelectionActions;
  }
}
