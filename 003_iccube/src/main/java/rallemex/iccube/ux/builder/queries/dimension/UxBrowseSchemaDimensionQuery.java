/*
 * Answers lazy-tree browsing requests for one dimension of a schema being built, using a schema
 * cached earlier in the session under the tree id. The entry point looks up that cached schema
 * and, if it is gone, replies OUT_OF_SYNC with no nodes. Otherwise it either expands a node
 * through fetchTree or, when a more-parent path is given, fetches further children of that parent
 * from a given position. Both routes wrap the cached schema in a single-element list, run a server
 * schema-browser command against it, and convert the returned node models into browsing nodes. The
 * tree id is both the cache key and the id of the server tree query.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.utils.CdArrayUtils;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.server.requesthandler.schemabrowser.LazyTreeSchemaBrowserCommand;
import rallemex.iccube.gwt.server.requesthandler.schemabrowser.LazyTreeSchemaBrowserPrefetchCommand;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.command.GwtSchemaBrowserLazyTreeQuery;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeInfoModel;
import rallemex.iccube.olap.schema.IOlapSchema;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.queries.browser.UxBrowseSchemaQuery;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingNode;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingTree;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBrowseSchemaDimensionQuery extends UxSchemaBuilderQuery {
  private final String schemaDimensionName;
  private final String treeId;
  /**
   * Path of child positions from the dimension root to the node to expand; null or empty means no
   * path.
   */
  @Nullable
  private final List<Integer> nodeId;
  /**
   * Set only for a more request: the path of the parent whose further children are wanted, paired
   * with moreParentPos.
   */
  @Nullable
  private final List<Integer> moreParentNodeId;
  @Nullable
  private final Integer moreParentPos;

  protected UxBrowseSchemaDimensionQuery(UxQueryMeta meta,
                                         OlapRequestId requestId,
                                         UxSchemaId schemaId,
                                         String schemaDimensionName,
                                         String treeId,
                                         @Nullable List<Integer> nodeId,
                                         @Nullable List<Integer> moreParentNodeId,
                                         @Nullable Integer moreParentPos) {
    super(meta, requestId, schemaId);
    this.schemaDimensionName = schemaDimensionName;
    this.treeId = treeId;
    this.nodeId = nodeId;
    this.moreParentNodeId = moreParentNodeId;
    this.moreParentPos = moreParentPos;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    IcCubeServerSessionContext sessionContext = queryContext.getSessionContext();
    // Reads the schema from the session cache under the tree id. A missing entry yields an
    // OUT_OF_SYNC reply that carries the request's tree and node ids and no node list.
    OlapSchema fakeSchema = (OlapSchema) sessionContext.getFromCache(new IcCubeServerSessionContext.SoftKey(treeId));
    if (fakeSchema == null) {
      return UxReply.actionSuccess(new UxSchemaBrowsingTree(UxLazyTreeStatus.OUT_OF_SYNC, treeId, nodeId, null));
    }

    UxSchemaBrowsingTree tree;
    // A non-null moreParentNodeId alone selects the more route, even if it is empty or
    // moreParentPos is missing; that method then returns an empty tree.
    if (moreParentNodeId != null) {
      tree = doExecuteForMoreNode(queryContext, fakeSchema);
    } else {
      tree = fetchTree(queryContext, fakeSchema, treeId, schemaDimensionName, nodeId);
    }
    return UxReply.actionSuccess(tree);
  }

  /**
   * Static, so it depends only on its arguments and not on this query's fields. A nodeId of [0, 3]
   * becomes the int path {0, 3}, while null or an empty list builds the identifier with a null
   * path.
   */
  static UxSchemaBrowsingTree fetchTree(UxQueryContext queryContext,
                                        OlapSchema fakeSchema,
                                        String treeId,
                                        String schemaDimensionName,
                                        @Nullable List<Integer> nodeId) {
    IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
    GwtLazyTreePathTreeNodeIdentifier parentNodeId = new GwtLazyTreePathTreeNodeIdentifier(schemaDimensionName,
                                                                                           nodeId != null && !nodeId.isEmpty()
                                                                                           ? CdArrayUtils.toIntArray(nodeId)
                                                                                           : null
    );
    GwtSchemaBrowserLazyTreeQuery serverQuery = new GwtSchemaBrowserLazyTreeQuery(treeId, "n/a", parentNodeId, schemaDimensionName);

    // The child limit comes from server properties and is passed to whichever command runs.
    int maxChildrenCount = serverRequestContext.getServerProperties().getMaxChildrenCountForSchemaBrowser();
    String engineUID = fakeSchema.getUuid();
    List<IOlapSchema> schemas = Collections.singletonList(fakeSchema);

    GwtSchemaBrowserTreeInfoModel tree;
    // With no path (nodeId null or empty) the prefetch command runs; any path uses the plain
    // lazy-tree command.
    if (parentNodeId.getPathPositions() == null) {
      LazyTreeSchemaBrowserPrefetchCommand cmd = new LazyTreeSchemaBrowserPrefetchCommand(serverRequestContext,
                                                                                          maxChildrenCount,
                                                                                          serverQuery,
                                                                                          engineUID,
                                                                                          schemas,
                                                                                          true
      );
      tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
    } else {
      LazyTreeSchemaBrowserCommand cmd = new LazyTreeSchemaBrowserCommand(serverRequestContext, maxChildrenCount, serverQuery, engineUID, schemas);
      tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
    }

    // Converts the returned node models with -1 as the position argument, where the more route
    // passes moreParentPos instead.
    List<UxSchemaBrowsingNode> nodes = UxBrowseSchemaQuery.asNodesForDimensionBrowsing(-1, tree.getNodeModels());
    // Status stays null unless the server tree reports out of sync. The reply carries the server's
    // tree id and echoes the requested nodeId.
    return new UxSchemaBrowsingTree(tree.isOutOfSync() ? UxLazyTreeStatus.OUT_OF_SYNC : null, tree.getServerTreeUId(), nodeId, nodes);
  }

  /**
   * Does its work only when the parent path is non-empty and a position is present. Example:
   * moreParentNodeId [2] with moreParentPos 50 builds a command for parent path {2} with position
   * 50.
   */
  private UxSchemaBrowsingTree doExecuteForMoreNode(UxQueryContext queryContext, OlapSchema fakeSchema) {
    if (moreParentNodeId != null && !moreParentNodeId.isEmpty() && moreParentPos != null) {
      IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
      GwtLazyTreePathTreeNodeIdentifier parentNodeId = new GwtLazyTreePathTreeNodeIdentifier(schemaDimensionName,
                                                                                             CdArrayUtils.toIntArray(moreParentNodeId)
      );
      GwtSchemaBrowserLazyTreeQuery serverQuery = new GwtSchemaBrowserLazyTreeQuery(treeId, "n/a", parentNodeId, schemaDimensionName);

      int maxChildrenCount = serverRequestContext.getServerProperties().getMaxChildrenCountForSchemaBrowser();
      String engineUID = fakeSchema.getUuid();
      List<IOlapSchema> schemas = Collections.singletonList(fakeSchema);
      // Unlike fetchTree, this command is built with moreParentPos as an extra argument ahead of
      // the child limit.
      LazyTreeSchemaBrowserCommand cmd = new LazyTreeSchemaBrowserCommand(serverRequestContext,
                                                                          moreParentPos,
                                                                          maxChildrenCount,
                                                                          serverQuery,
                                                                          engineUID,
                                                                          schemas
      );

      GwtSchemaBrowserTreeInfoModel tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
      List<UxSchemaBrowsingNode> nodes = UxBrowseSchemaQuery.asNodesForDimensionBrowsing(moreParentPos, tree.getNodeModels());
      return new UxSchemaBrowsingTree(tree.isOutOfSync() ? UxLazyTreeStatus.OUT_OF_SYNC : null, tree.getServerTreeUId(), nodeId, nodes);
    }
    // Incomplete more request: no status, the requested tree id and nodeId, and no nodes.
    return new UxSchemaBrowsingTree(null, treeId, nodeId, null);
  }
}
