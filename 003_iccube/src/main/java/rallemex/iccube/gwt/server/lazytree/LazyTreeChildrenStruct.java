package rallemex.iccube.gwt.server.lazytree;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the serverQuery result in case of modelid lookup.
 *
 */
public class LazyTreeChildrenStruct<TREENODE extends GwtLazyTreeNodeModel> {

    /**
     * Node looked for.
     */
    public TREENODE node;
    /**
     * Children of the provided node.
     */
    public final List<TREENODE> children = new ArrayList<TREENODE>();
}
