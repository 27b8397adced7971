/*
 * Schema browser version of the generic lazy tree model, with its node type fixed to
 * GwtSchemaBrowserTreeNodeModel; each constructor passes its arguments unchanged to the matching
 * base constructor.
 */
package rallemex.iccube.gwt.shared.portlets.schemabrowser.model;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;

import java.util.List;

//############################################################################
//# ICCUBE GWT CLIENT
//############################################################################
public class GwtSchemaBrowserTreeInfoModel extends GwtLazyTreeModel<GwtSchemaBrowserTreeNodeModel>
{
	/**
	 * Fixed serialization identity; changing it stops earlier serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 4201918158620784930L;

    //========================================================================
    //# CONSTRUCTORS
    //========================================================================

	public GwtSchemaBrowserTreeInfoModel()
	{
		super();
	}

	public GwtSchemaBrowserTreeInfoModel(String clientTreeUId, boolean outOfSync)
	{
		super(clientTreeUId, outOfSync);
	}

    public GwtSchemaBrowserTreeInfoModel(String serverTreeUId, String clientTreeUId,
                GwtLazyTreeNodeIdentifier parentNodeId, List<GwtSchemaBrowserTreeNodeModel> models)
	{
		// Passes both tree ids, the parent node id and a list of node models on to the base class.
		super(serverTreeUId, clientTreeUId, parentNodeId, models);
	}
}
