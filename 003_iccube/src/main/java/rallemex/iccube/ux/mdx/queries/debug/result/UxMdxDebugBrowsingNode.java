/*
 * Lazy-tree node for one MDX debugger entry, keyed by its integer path. It passes null and false
 * for the base's extra arguments and keeps its id through isKeepNodeId.
 */
package rallemex.iccube.ux.mdx.queries.debug.result;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTreeNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMdxDebugBrowsingNode extends UxAbstractLazyTreeNode<List<Integer>, UxMdxDebugBrowsingNode> {
    public UxMdxDebugBrowsingNode(List<Integer> nodeId, String caption, @Nullable List<UxMdxDebugBrowsingNode> children, boolean isMoreItem) {
        super(nodeId, caption, null, false, children, isMoreItem);
    }

    @Override
    protected boolean isKeepNodeId() {
        return true;
    }
}
