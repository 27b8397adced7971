/*
 * Lazy tree node for extra navigation, keyed by the string from a UxExtraNavigationNodeId and
 * holding a browsing node type and a use case.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTreeNode;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingNodeType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxExtraNavigationNode extends UxAbstractLazyTreeNode<String, UxExtraNavigationNode> {

  private final UxSchemaBrowsingNodeType type;
  private final UxUseCase useCase;

  public UxExtraNavigationNode(UxExtraNavigationNodeId nodeId, String caption, @Nullable String tooltip, UxSchemaBrowsingNodeType type, UxUseCase useCase, List<UxExtraNavigationNode> children) {
    // The base class gets the unwrapped string id, and its last flag is true only for nodes of
    // type More.
    super(nodeId.getNodeId(), caption, tooltip, false, children, type == UxSchemaBrowsingNodeType.More);
    this.type = type;
    this.useCase = useCase;
  }

  @Override
  protected boolean isKeepNodeId() {
    return true;
  }
}
