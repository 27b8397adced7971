/*
 * Represents one entry of the file-chooser tree, keyed by a path string, with a name, a node type,
 * optional children and a flag for a "more" item.
 */
package rallemex.iccube.ux.builder.queries.fs;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTreeNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFileChooserTreeNode extends UxAbstractLazyTreeNode<String, UxFileChooserTreeNode> {
    private final UxFileChooserNodeType type;

    public UxFileChooserTreeNode(String path, String name, UxFileChooserNodeType type, @Nullable List<UxFileChooserTreeNode> childNodes, boolean isMoreItem) {
        super(path, name, null, true, childNodes, isMoreItem);
        this.type = type;
    }

    @Override
    protected boolean isKeepNodeId() {
        // Fixed at true for every file-chooser node, whatever its path or type.
        return true;
    }
}
