/*
 * Extends the schema browser command so one request returns several tree levels at once, not just
 * direct children. When the base visitor rejects a node, the node's type decides whether it is
 * still traversed, added under its parent, or both. Member descent is further gated per hierarchy
 * by a lazily computed list of allowed levels, cached in this instance. Every addition goes
 * through addToParent, which caps a parent's children and closes the list with the visitor's
 * "more" node.
 */
package rallemex.iccube.gwt.server.requesthandler.schemabrowser;

import rallemex.common.collection.CdCollections;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;
import rallemex.iccube.gwt.server.lazytree.LazyTreeChildrenStruct;
import rallemex.iccube.gwt.server.lazytree.LazyTreeVisitor;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.schema.IOlapSchema;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Schema browser command that prefetches the tree below the requested node.
 * Members are only browsed when browseDimension is set, and only for levels
 * whose cumulated member count stays below maxMemberCountForBrowseDimension.
 */
public class LazyTreeSchemaBrowserPrefetchCommand extends LazyTreeSchemaBrowserCommand {
  /**
   * Container types that are traversed, but not added under their parent, when the base visitor
   * rejects them.
   */
  private static Set<GwtSchemaBrowserTreeNodeModel.NodeType> visitChildrenNoAdd = new HashSet<>(Arrays.asList(new GwtSchemaBrowserTreeNodeModel.NodeType[]{
      GwtSchemaBrowserTreeNodeModel.NodeType.Dimension,
      GwtSchemaBrowserTreeNodeModel.NodeType.Cube,
      GwtSchemaBrowserTreeNodeModel.NodeType.CubeWithDefaultPerspective
  }));

  /**
   * Types that, when rejected by the base visitor, are both added under their parent and traversed
   * further.
   */
  private static Set<GwtSchemaBrowserTreeNodeModel.NodeType> visitChildren = new HashSet<>(Arrays.asList(new GwtSchemaBrowserTreeNodeModel.NodeType[]{
      GwtSchemaBrowserTreeNodeModel.NodeType.Hierarchy,
      GwtSchemaBrowserTreeNodeModel.NodeType.Levels,
      GwtSchemaBrowserTreeNodeModel.NodeType.Level,
      GwtSchemaBrowserTreeNodeModel.NodeType.MeasureDimension,
      GwtSchemaBrowserTreeNodeModel.NodeType.MeasureFolder
  }));

  /**
   * Member node types; they are accepted and added only when browseDimension is set.
   */
  private static Set<GwtSchemaBrowserTreeNodeModel.NodeType> membersTypes = new HashSet<>(Arrays.asList(new GwtSchemaBrowserTreeNodeModel.NodeType[]{
      GwtSchemaBrowserTreeNodeModel.NodeType.Member,
      GwtSchemaBrowserTreeNodeModel.NodeType.AllMember,
      GwtSchemaBrowserTreeNodeModel.NodeType.AllDefaultMember,
      GwtSchemaBrowserTreeNodeModel.NodeType.CalcMember
  }));

  private final boolean browseDimension;
  private final int maxMemberCountForBrowseDimension;

  /**
   * Allowed-levels cache keyed by hierarchy, filled on first use and kept for the life of this
   * command instance.
   */
  private Map<OlapHierarchy, List<OlapLevel>> withMemberLevel = new HashMap<>();

  public LazyTreeSchemaBrowserPrefetchCommand(IcCubeServerRequestContext requestContext, int maxChildrenCount,
                                              GwtLazyTreeNodesQuery serverQuery,
                                              String engineUid,
                                              Iterable<IOlapSchema> allSchemas,
                                              boolean browseDimension) {
    super(requestContext, maxChildrenCount, serverQuery, engineUid, allSchemas);
    this.browseDimension = browseDimension;
    // The member limit is read once from the server properties at construction.
    this.maxMemberCountForBrowseDimension = requestContext.getServerProperties().getMaxMemberCountForBrowseDimension();
  }

  @Override
  protected void visitMemberChildren(OlapNameContext namingContext,
                                     LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor,
                                     IOlapDimensionsPermission permission,
                                     GwtSchemaBrowserTreeNodeModel memberNode,
                                     OlapMember member) {
    // Without browseDimension, no member children are visited at all.
    if (browseDimension) {
      List<OlapLevel> allowedLevels = withMemberLevel.computeIfAbsent(member.getHierarchy(), this::getAllowedMembers);
      OlapLevel nextLevel = member.getLevel().getNextLevel();
      // Descends only into an allowed next level; members of a hierarchy's last level have no next
      // level and stay leaves.
      if (nextLevel != null && allowedLevels.contains(nextLevel)) {
        super.visitMemberChildren(namingContext, visitor, permission, memberNode, member);
      }
    }
  }

  @Override
  protected LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> buildVisitor(GwtLazyTreeNodeIdentifier lookupNodeId, LazyTreeChildrenStruct<GwtSchemaBrowserTreeNodeModel> lookupRes) {
    return new Visitor(lookupNodeId, lookupRes) {
      @Override
      public boolean acceptNode(@Nullable GwtSchemaBrowserTreeNodeModel parent, GwtSchemaBrowserTreeNodeModel child, int pos, boolean forceAccept) {
        // The base decision comes first; the rules below apply only to nodes it rejected.
        boolean accepted = super.acceptNode(parent, child, pos, forceAccept);
        if (!accepted) {
          GwtSchemaBrowserTreeNodeModel.NodeType type = child.getType();
          if (browseDimension && membersTypes.contains(type)) {
            addToParent(parent, child, this);
            return true;
          }
          // Returning true without adding makes the visitor walk into the node while leaving it
          // out of the parent.
          if (visitChildrenNoAdd.contains(type)) {
            return true;
          }
          if (parent != null) {
            if (visitChildren.contains(type)) {
              addToParent(parent, child, this);
              return true;
            }
            // A child of a traversed container is added as a leaf; returning false stops descent
            // into it.
            if (visitChildrenNoAdd.contains(parent.getType()) || visitChildren.contains(parent.getType())) {
              addToParent(parent, child, this);
              return false;
            }
          }
        }
        return accepted;
      }
    };
  }

  private void addToParent(@NotNull GwtSchemaBrowserTreeNodeModel parent, GwtSchemaBrowserTreeNodeModel child, Visitor visitor) {
    // Once the last child is a "more" element, any further children are silently dropped.
    GwtSchemaBrowserTreeNodeModel last = CdCollections.last(parent.getChildren());
    if (last == null || !last.isMoreElement()) {
      List<GwtSchemaBrowserTreeNodeModel> children = parent.getChildren();
      // With maxChildrenCount 3, children are added at sizes 0 to 3; at size 4 the "more" node is
      // appended, giving 4 real children plus the marker.
      if (children != null && children.size() > maxChildrenCount) {
        parent.addChild(visitor.getMoreChildren());
      } else {
        parent.addChild(child);
      }
    }
  }

  /**
   * Allows every level when the whole hierarchy is under the limit. Otherwise levels are taken
   * from the top while the cumulative member count stays below it. With limit 1000 and level
   * counts 1, 50, 2000, the totals 1, 51, 2051 allow the first two levels.
   */
  private List<OlapLevel> getAllowedMembers(OlapHierarchy hierarchy) {
    List<OlapLevel> hierLevels = hierarchy.getLevels();
    if (hierarchy.getMemberCount() < maxMemberCountForBrowseDimension) {
      return hierLevels;
    } else {
      List<OlapLevel> levels = new ArrayList<>();
      int count = 0;
      for (int i = 0; i < hierLevels.size() && count < maxMemberCountForBrowseDimension; i++) {
        OlapLevel level = hierLevels.get(i);
        count += level.getMemberCount();

        // The comparison is strict, so a level that brings the total exactly to the limit is
        // excluded, and the loop then stops.
        if (count < maxMemberCountForBrowseDimension) {
          levels.add(level);
        }
      }
      return levels;
    }
  }
}
