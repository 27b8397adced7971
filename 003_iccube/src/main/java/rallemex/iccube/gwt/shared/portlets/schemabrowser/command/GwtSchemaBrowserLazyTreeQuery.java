/*
 * Asks the OLAP engine layer for the children of one node in the schema browser's lazily loaded
 * tree. It pairs client and server tree ids with the parent node's path identifier, and keeps a
 * requested schema for when no parent is set. The parent can be swapped after construction, which
 * also changes the schema the query reports. The query never asks for the schema to be loaded.
 */
package rallemex.iccube.gwt.shared.portlets.schemabrowser.command;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeInfoModel;

import org.jetbrains.annotations.Nullable;

public class GwtSchemaBrowserLazyTreeQuery
    extends GwtAbstractOlapEngineQuery<GwtSchemaBrowserTreeInfoModel>
    implements GwtLazyTreeNodesQuery<GwtSchemaBrowserTreeInfoModel, GwtLazyTreePathTreeNodeIdentifier>
{
    private static final long serialVersionUID = 2574273400470766399L;

    private String clientTreeUId;
    private String serverTreeUId;

    private GwtLazyTreePathTreeNodeIdentifier parentNodeId;

    @Nullable
    private String requestedSchema;

    /**
     * Private no-argument constructor, reachable only by reflection, leaves every field null.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private GwtSchemaBrowserLazyTreeQuery()
    {
    }

    /**
     * The server id comes before the client id here, the reverse of the field order, so callers
     * must not swap them.
     */
    public GwtSchemaBrowserLazyTreeQuery(
        final String serverTreeUId,
        final String clientTreeUId,
        final GwtLazyTreePathTreeNodeIdentifier parentNodeId,
        final @Nullable String requestedSchema
    )
    {
        this.clientTreeUId = clientTreeUId;
        this.serverTreeUId = serverTreeUId;
        this.parentNodeId = parentNodeId;
        this.requestedSchema = requestedSchema;
    }

    @Override
    public String getSchema()
    {
        // The parent's schema wins, and requestedSchema is used only when the parent is null, e.g.
        // a null parent with requested "Sales" gives "Sales". The result is null when both are
        // null.
        return parentNodeId != null ? parentNodeId.getSchemaName() : requestedSchema;
    }

    @Override
    public boolean isLoadSchema()
    {
        return false;
    }

    @Override
    public String getUserFriendlyTypeName()
    {
        return "Browse Schema";
    }

    @Override
    public String getClientTreeUId()
    {
        return clientTreeUId;
    }

    @Override
    public String getServerTreeUId()
    {
        return serverTreeUId;
    }

    @Override
    public GwtLazyTreePathTreeNodeIdentifier getParentNodeId()
    {
        return parentNodeId;
    }

    /**
     * Replacing the parent also changes what getSchema returns, and a null parent falls back to
     * the requested schema.
     */
    public void setParentNodeId(final GwtLazyTreePathTreeNodeIdentifier parentNodeId)
    {
        this.parentNodeId = parentNodeId;
    }
}
