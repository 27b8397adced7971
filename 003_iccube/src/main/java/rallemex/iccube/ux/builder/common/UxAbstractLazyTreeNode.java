/*
 * Base class for lazy tree nodes. The constructor derives a key id, drops the tooltip for more
 * items, and stores the file and more-item flags as true or null. It keeps the node id when
 * children are null, when isKeepNodeId() returns true, or when some child is a more item.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractLazyTreeNode<NODE_ID, NODE extends UxAbstractLazyTreeNode<NODE_ID, NODE>> implements UxSerializable {
  private final NODE_ID       nodeId;
  private final String        keyId;
  private final String        caption;
  @Nullable
  private final String        tooltip;
  @Nullable
  private final Boolean       file;
  @Nullable
  private final List<NODE>    children;
  @Nullable
  private final Boolean       isMoreItem;

  public UxAbstractLazyTreeNode(NODE_ID nodeId,
                                String caption,
                                @Nullable String tooltip,
                                boolean file,
                                @Nullable List<NODE> children,
                                boolean isMoreItem) {
    // The key id is built from the incoming node id, so it is set even when the nodeId field later
    // ends up null.
    this.keyId = UxExtraNavigationKeyId.create(nodeId, isMoreItem);
    this.caption = caption;
    this.tooltip = !isMoreItem ? tooltip : null;
    this.children = children;
    this.file = !file ? null : true;
    this.isMoreItem = !isMoreItem ? null : true;

    // the node id is only kept when a "more" child needs it to load further items
    if (this.children != null && !isKeepNodeId()) {
      boolean hasMore = false;
      int ii = children.size();
      while (ii-- > 0) {
        NODE child = children.get(ii);
        if (child.isMoreItem()) {
          hasMore = true;
          break;
        }
      }
      // Example: children [a, b, more] keep the id, while [a, b] or an empty list store null.
      this.nodeId = hasMore ? nodeId : null;
    }
    else {
      this.nodeId = nodeId;
    }
  }

  /**
   * This is called from the base constructor, so an override runs before the subclass's own fields
   * are assigned and sees their default values.
   */
  protected abstract boolean isKeepNodeId();

  public NODE_ID getNodeId() {
    return nodeId;
  }

  public String getCaption() {
    return caption;
  }

  public boolean isMoreItem() {
    return isMoreItem != null && isMoreItem;
  }

  @Override
  public String toString() {
    return caption;
  }
}
