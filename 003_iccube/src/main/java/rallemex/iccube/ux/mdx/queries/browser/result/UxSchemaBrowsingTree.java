/*
 * A lazily loaded schema-browsing tree of UxSchemaBrowsingNode items keyed by integer-list ids. It
 * only fixes the tree kind to BROWSE_SCHEMA and passes status, tree id, node id and nodes, any of
 * which may be null, to the base class.
 */
package rallemex.iccube.ux.mdx.queries.browser.result;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTree;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaBrowsingTree extends UxAbstractLazyTree<List<Integer>,
        UxSchemaBrowsingNode> {

    public UxSchemaBrowsingTree(@Nullable UxLazyTreeStatus status,
                                @Nullable String treeId,
                                @Nullable List<Integer> nodeId,
                                @Nullable List<UxSchemaBrowsingNode> nodes) {
        super(status, UxLazyTreeKind.BROWSE_SCHEMA, treeId, nodeId, nodes);
    }

}
