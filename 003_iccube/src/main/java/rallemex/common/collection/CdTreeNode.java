package rallemex.common.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree holding data; subclasses create their own child nodes.
 */
public abstract class CdTreeNode<D, N extends CdTreeNode<D, N>> {

    /**
     * Called for each (parent, child) pair; pos is the 1-based position of the child among its
     * siblings. Returns whether the children of the child are to be visited.
     */
    @FunctionalInterface
    public interface Visitor<N> {
        boolean visit(N parent, N child, int pos);
    }

    private final D data;

    @Nullable
    private final N parent;

    private final List<N> children = new ArrayList<>();

    protected CdTreeNode(D data, @Nullable N parent) {
        this.data = data;
        this.parent = parent;
    }

    @NotNull
    protected abstract N createChildNode(D child);

    public D getData() {
        return data;
    }

    @Nullable
    public N getParent() {
        return parent;
    }

    public List<N> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * The child holding the (equal) data; null if none.
     */
    @Nullable
    public N getChild(D childData) {
        for (N child : children) {
            if (Objects.equals(child.getData(), childData)) {
                return child;
            }
        }
        return null;
    }

    public N addChild(D childData) {
        final N child = createChildNode(childData);
        children.add(child);
        return child;
    }

    /**
     * Visits the tree depth first, the children of each node in the order of the comparator.
     */
    @SuppressWarnings("unchecked")
    public void forEachChild(Visitor<N> visitor, @Nullable Comparator<N> comparator) {
        final List<N> sorted = new ArrayList<>(children);
        if (comparator != null) {
            sorted.sort(comparator);
        }
        int pos = 0;
        for (N child : sorted) {
            pos++;
            if (visitor.visit((N) this, child, pos)) {
                child.forEachChild(visitor, comparator);
            }
        }
    }
}
