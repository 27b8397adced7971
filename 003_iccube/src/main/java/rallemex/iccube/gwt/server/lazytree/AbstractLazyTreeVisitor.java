package rallemex.iccube.gwt.server.lazytree;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract specializations of {@link LazyTreeVisitor} taking care of most of the standard requests.
 *
 */
public abstract class AbstractLazyTreeVisitor<NODE extends GwtLazyTreeNodeModel>
        implements LazyTreeVisitor<NODE> {

    /**
     * The structure holding computed result.
     */
    private final LazyTreeChildrenStruct<NODE> lookupRes;
    /**
     * The identifier of the node owning the children to lookup.
     */
    private final GwtLazyTreeNodeIdentifier lookupNodeId;
    /**
     * Pagination information.
     */
    private final int childMaxSize;
    /**
     * Pagination information.
     *
     * When not {@code -1}, only children positioned after it are fetched.
     */
    private final int fromChildPos;
    /**
     * Flag set to stop processing as soon as requested node found.
     */
    protected boolean accept = true;

    public AbstractLazyTreeVisitor(GwtLazyTreeNodeIdentifier lookupNodeId, LazyTreeChildrenStruct<NODE> lookupRes, int fromChildPos, int childMaxSize) {
        this.lookupNodeId = lookupNodeId;
        this.lookupRes = lookupRes;
        this.fromChildPos = fromChildPos;
        this.childMaxSize = childMaxSize;
    }

    @Override
    public boolean isEmpty() {
        // Empty means the looked-up node was not found or it has no accepted children.
        return lookupRes == null || lookupRes.node == null || lookupRes.children.isEmpty();
    }

    @Override
    public boolean acceptNode(@Nullable NODE parent, NODE child, int pos, boolean forceAccept) {
        // Path tracking runs for every visited pair, even ones rejected below.
        handlePath(parent, child);

        // Once accept turns false after a match, only further children of the matched node still
        // pass, so siblings are still collected.
        if (!accept && lookupRes.node != parent) {
            return false;
        }

        // The base isInBranch always returns false, so subclasses must override it or nothing is
        // ever accepted.
        if (!isInBranch(lookupNodeId, child) || !isInBranch(lookupNodeId, parent)) {
            return false;
        }

        if (lookupRes.node != null) {
            if (lookupRes.node == parent) {
                //is direct child
                addChild(child, pos);
            }
            accept = forceAccept;
        } else if (parent != null && lookupNodeId.equals(parent.getNodeId())) {
            lookupRes.node = parent;
            addChild(child, pos);
            accept = forceAccept;
        }

        return accept;
    }

    protected void addChild(NODE child, int pos) {
        // Children at or before fromChildPos were sent in an earlier page; -1 means no paging
        // offset.
        if (fromChildPos != -1 && pos <= fromChildPos) {
            return;
        }

        int childrenCount = lookupRes.children.size();
        int childMaxSize = getMaxForChild(child);
        // A max of 0 means no limit. With a max of 3, children 1 to 3 are added, the 4th becomes
        // the single "more" entry, and later ones are dropped.
        if (childMaxSize == 0 || childrenCount < childMaxSize) { //first max will show more link
            lookupRes.children.add(child);
        } else if (childrenCount == childMaxSize) {
            lookupRes.children.add(getMoreChildren());
        }
    }

    /**
     * Per-child hook so subclasses can use a different page size for some nodes.
     */
    protected int getMaxForChild(NODE child) {
        return this.childMaxSize;
    }

    protected abstract NODE getMoreChildren();

    /**
     * @param lookupNodeId the node identifier of the node whose children are being looked for
     * @param parent
     *          the nullable parent node
     *
     * @return {@code true} if computation on tree can continue
     */
    protected boolean isInBranch(GwtLazyTreeNodeIdentifier lookupNodeId, NODE parent) {
        return false;
    }

    /**
     * Implement something to reduce figured out path.
     *
     * @param parent
     * @param child
     */
    protected void handlePath(NODE parent, NODE child) {}
}
