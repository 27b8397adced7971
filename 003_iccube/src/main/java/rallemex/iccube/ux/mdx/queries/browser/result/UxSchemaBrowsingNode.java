/*
 * A schema-browser tree node keyed by a list of integers. It holds a node type and an optional MDX
 * unique name on top of the caption, tooltip and children that the lazy-tree base class keeps.
 */
package rallemex.iccube.ux.mdx.queries.browser.result;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTreeNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaBrowsingNode extends UxAbstractLazyTreeNode<List<Integer>, UxSchemaBrowsingNode> {

  @Nullable
  private final String mdxUniqueName;

  private final UxSchemaBrowsingNodeType type;

  public UxSchemaBrowsingNode(UxSchemaBrowsingNodeType type,
                              List<Integer> nodeId,
                              String caption,
                              String tooltip,
                              @Nullable String mdxUniqueName,
                              @Nullable List<UxSchemaBrowsingNode> children) {
    // The last argument is true only for the More type; every other type passes false.
    super(nodeId, caption, tooltip, false, children, type == UxSchemaBrowsingNodeType.More);
    this.mdxUniqueName = mdxUniqueName;
    this.type = type;
  }

  @Override
  protected boolean isKeepNodeId() {
    return false;
  }
}
