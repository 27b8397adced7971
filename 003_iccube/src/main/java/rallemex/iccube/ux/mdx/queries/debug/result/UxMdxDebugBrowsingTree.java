/*
 * Lazy tree of DEBUG_MDX kind returned by the browse query, whose node ids are integer paths.
 */
package rallemex.iccube.ux.mdx.queries.debug.result;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTree;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMdxDebugBrowsingTree extends UxAbstractLazyTree<List<Integer>, UxMdxDebugBrowsingNode> {
    /**
     * All-null tree, used as the reply when the session holds no matching debug tree.
     */
    public UxMdxDebugBrowsingTree() {
        this(null, null, null, null);
    }

    public UxMdxDebugBrowsingTree(
            @Nullable UxLazyTreeStatus status, @Nullable String treeId,
            @Nullable List<Integer> nodeId,
            @Nullable List<UxMdxDebugBrowsingNode> nodes
    ) {
        super(status, UxLazyTreeKind.DEBUG_MDX, treeId, nodeId, nodes);
    }
}
