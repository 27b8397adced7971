/*
 * Builds a lazily loaded file-chooser tree from an optional list of root children, which the
 * constructor sorts by caption, ignoring case.
 */
package rallemex.iccube.ux.builder.queries.fs;

import rallemex.iccube.ux.builder.common.UxAbstractLazyTree;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFileChooserTree extends UxAbstractLazyTree<String, UxFileChooserTreeNode> {

    public UxFileChooserTree(@Nullable String treeId, @Nullable String rootCaption, @Nullable List<UxFileChooserTreeNode> rootChildNodes) {
        super(null, UxLazyTreeKind.FILE_CHOOSER, treeId, rootCaption, rootChildNodes);
        if (rootChildNodes != null) {
            // Sorts the caller's list in place, so the caller sees the new order too; a null list
            // is skipped. Captions "b", "A" end up as "A", "b".
            rootChildNodes.sort((o1, o2) -> o1.getCaption().compareToIgnoreCase(o2.getCaption()));
        }
    }

}
