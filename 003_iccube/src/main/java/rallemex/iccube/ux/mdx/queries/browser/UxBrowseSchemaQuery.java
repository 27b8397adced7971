/*
 * Serves schema-browser tree requests from the MDX console. It turns each request into a lazy-tree
 * schema browser command and converts the resulting node models into UxSchemaBrowsingNode lists.
 * executeQuery resolves the authorized schema under a READ lock and then picks one of two paths.
 * When moreParentNodeId is set, a "more" path loads children of a parent from a given position.
 * Otherwise a regular path loads either the root or the children of nodeId. Both paths return a
 * UxSchemaBrowsingTree with an optional out-of-sync status, a tree id and the requested nodeId.
 */
package rallemex.iccube.ux.mdx.queries.browser;

import rallemex.common.utils.CdArrayUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.server.requesthandler.schemabrowser.LazyTreeSchemaBrowserCommand;
import rallemex.iccube.gwt.server.requesthandler.schemabrowser.LazyTreeSchemaBrowserPrefetchCommand;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.command.GwtSchemaBrowserLazyTreeQuery;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeInfoModel;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.IOlapSchema;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingNode;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingNodeType;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingTree;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBrowseSchemaQuery extends UxMdxConsoleQuery {
    /**
     * Name of the browsed schema; it is also the first part of every path identifier sent to the
     * commands.
     */
    private final String schemaName;
    @Nullable
    private final String treeId;
    @Nullable
    private final List<Integer> nodeId;
    @Nullable
    private final List<Integer> moreParentNodeId;
    @Nullable
    private final Integer moreParentPos;

    protected UxBrowseSchemaQuery(UxQueryMeta meta, OlapRequestId requestId,
                                  String schemaName, @Nullable String treeId,
                                  @Nullable List<Integer> nodeId,
                                  @Nullable List<Integer> moreParentNodeId, @Nullable Integer moreParentPos) {
        super(meta, requestId);

        this.schemaName = schemaName;
        this.treeId = treeId;
        this.nodeId = nodeId;
        this.moreParentNodeId = moreParentNodeId;
        this.moreParentPos = moreParentPos;
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
        // A null schema leaves the list empty, and the commands still run on that empty list
        // rather than failing here.
        OlapSchema schema = olapEngine.getAuthorizedSchema(
                engineRequestContext, IcCubeSchemaAccessLockMode.READ,
                schemaName
        );
        List<IOlapSchema> schemas = new ArrayList<>();
        if (schema != null) {
            schemas.add(schema);
        }

        UxSchemaBrowsingTree result;
        // More - Load me and add to parent
        if (moreParentNodeId != null) {
            result = doExecuteForMoreNode(queryContext, olapEngine, schemas);
        } else {
            result = doExecuteForRegularNode(queryContext, olapEngine, schemas);
        }

        return UxReply.actionSuccess(result);
    }

    private UxSchemaBrowsingTree doExecuteForMoreNode(UxQueryContext queryContext, OlapEngineComponent engine, List<IOlapSchema> schemas) {
        // Without a usable parent path and position, no command runs: an empty tree with null
        // nodes and no status is returned, echoing treeId and nodeId.
        if (moreParentNodeId == null || moreParentNodeId.isEmpty() || moreParentPos == null) {
            return new UxSchemaBrowsingTree(null, treeId, nodeId, null);
        }

        IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
        GwtLazyTreePathTreeNodeIdentifier parentNodeId = new GwtLazyTreePathTreeNodeIdentifier(
                schemaName, CdArrayUtils.toIntArray(moreParentNodeId)
        );
        GwtSchemaBrowserLazyTreeQuery serverQuery = new GwtSchemaBrowserLazyTreeQuery(
                treeId, "n/a", parentNodeId, schemaName
        );

        int maxChildrenCount = serverRequestContext.getServerProperties().getMaxChildrenCountForSchemaBrowser();

        // Concatenating with an empty string gives the schemas UUID as text for the command's
        // engine identifier.
        String engineUID = "" + engine.getSchemasUuid(queryContext.asRuntimeContext());
        LazyTreeSchemaBrowserCommand cmd = new LazyTreeSchemaBrowserCommand(
                serverRequestContext, moreParentPos,
                maxChildrenCount, serverQuery, engineUID, schemas
        );
        GwtSchemaBrowserTreeInfoModel tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
        List<UxSchemaBrowsingNode> nodes = asNodes(moreParentPos, tree.getNodeModels());

        return new UxSchemaBrowsingTree(tree.isOutOfSync() ? UxLazyTreeStatus.OUT_OF_SYNC : null, tree.getServerTreeUId(), nodeId, nodes);
    }

    private UxSchemaBrowsingTree doExecuteForRegularNode(UxQueryContext queryContext, OlapEngineComponent engine, List<IOlapSchema> schemas) {
        IcCubeServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
        // A null or empty nodeId gives an identifier with null path positions, which selects the
        // prefetch command below. For example, nodeId [0, 2] gives positions {0, 2} and the
        // regular command.
        GwtLazyTreePathTreeNodeIdentifier parentNodeId = new GwtLazyTreePathTreeNodeIdentifier(
                schemaName, nodeId != null && !nodeId.isEmpty() ? CdArrayUtils.toIntArray(nodeId) : null
        );
        GwtSchemaBrowserLazyTreeQuery serverQuery = new GwtSchemaBrowserLazyTreeQuery(
                treeId, "n/a", parentNodeId, schemaName
        );

        int maxChildrenCount = serverRequestContext.getServerProperties().getMaxChildrenCountForSchemaBrowser();

        String engineUID = "" + engine.getSchemasUuid(queryContext.asRuntimeContext());
        GwtSchemaBrowserTreeInfoModel tree;
        // Root requests use the prefetch command with its last flag false. Deeper nodes use the
        // regular command, which, unlike the more path, gets no start position.
        if (parentNodeId.getPathPositions() == null) {
            LazyTreeSchemaBrowserPrefetchCommand cmd = new LazyTreeSchemaBrowserPrefetchCommand(
                    serverRequestContext, maxChildrenCount, serverQuery, engineUID, schemas, false
            );
            tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
        } else {
            LazyTreeSchemaBrowserCommand cmd = new LazyTreeSchemaBrowserCommand(
                    serverRequestContext, maxChildrenCount, serverQuery, engineUID, schemas
            );
            tree = (GwtSchemaBrowserTreeInfoModel) cmd.call();
        }

        // -1 is passed as moreParentPos, the same value asNodes uses for nested children.
        return new UxSchemaBrowsingTree(
                tree.isOutOfSync() ? UxLazyTreeStatus.OUT_OF_SYNC : null,
                tree.getServerTreeUId(), nodeId, asNodes(-1, tree.getNodeModels())
        );
    }

    /**
     * Same conversion without MDX unique names: each node's unique name is null, so a blank
     * tooltip also falls back to null.
     */
    public static List<UxSchemaBrowsingNode> asNodesForDimensionBrowsing(int moreParentPos, List<GwtSchemaBrowserTreeNodeModel> models) {
        return asNodes(false, moreParentPos, models);
    }

    public static List<UxSchemaBrowsingNode> asNodes(int moreParentPos, List<GwtSchemaBrowserTreeNodeModel> models) {
        return asNodes(true, moreParentPos, models);
    }

    /**
     * Builds one UxSchemaBrowsingNode per model, keeping their order; a null model list yields an
     * empty list, never null.
     */
    private static List<UxSchemaBrowsingNode> asNodes(boolean withUniqueName, int moreParentPos, List<GwtSchemaBrowserTreeNodeModel> models) {
        List<UxSchemaBrowsingNode> nodes = new ArrayList<>();
        if (models != null) {
            for (GwtSchemaBrowserTreeNodeModel model : models) {
                String caption = model.getName();
                String mdxUniqueName;
                if (withUniqueName) {
                    // Falls back to the bracketed caption when the model has no non-blank unique
                    // name; for example, a model named Sales gives [Sales].
                    mdxUniqueName = CdStringUtils.isNotNullAndNotBlank(model.getMdxUniqueName()) ? model.getMdxUniqueName() : "[" + model.getName() + "]";
                } else {
                    mdxUniqueName = null;
                }

                // A blank tooltip falls back to the unique name, so when unique names are disabled
                // it can be null.
                String tooltip = CdStringUtils.isNotNullAndNotBlank(model.getTooltip()) ? model.getTooltip() : mdxUniqueName;
                UxSchemaBrowsingNodeType type = UxSchemaBrowsingNodeType.valueOf(model.getType());

                GwtLazyTreePathTreeNodeIdentifier nodeId = model.getNodeId();
                // The id copies the model's path positions and stays empty when the model has no
                // identifier or no positions.
                List<Integer> id = new ArrayList<>();
                if (nodeId != null) {
                    int[] positions = nodeId.getPathPositions();
                    if (positions != null) {
                        for (int pp = 0; pp < positions.length; pp++) {
                            int position = positions[pp];
                            id.add(position);
                        }
                    }
                }

                List<UxSchemaBrowsingNode> children;
                // Children already present in the model are converted recursively, while lazy
                // children are left null. So null means not loaded, and an empty list means there
                // are none.
                if (!model.hasLazyChildren()) {
                    List<GwtSchemaBrowserTreeNodeModel> modelChildren = model.getChildren();
                    children = asNodes(withUniqueName, -1, modelChildren);
                } else {
                    children = null;
                }

                nodes.add(new UxSchemaBrowsingNode(type, id, caption, tooltip, mdxUniqueName, children));
            }
        }

        return nodes;
    }
}
