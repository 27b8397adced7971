/*
 * Describes one node of the schema browser tree: its kind, display name, optional MDX unique name
 * and tooltip, its children, and whether children still have to be loaded lazily. Children start
 * unset. setChildren and addChild fill them and clear the lazy flag, so a node that has received
 * children no longer reports pending ones. Drop text and tooltip come from the unique name, or
 * from the bracketed name when there is none. Equality uses only type and unique name.
 */
package rallemex.iccube.gwt.shared.portlets.schemabrowser.model;

import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class GwtSchemaBrowserTreeNodeModel implements GwtLazyTreeNodeModel<GwtSchemaBrowserTreeNodeModel>
{
	//========================================================================
	//# CONSTANTS
	//========================================================================

	private static final long serialVersionUID = -238372979011504178L;

	//========================================================================
	//# VARIABLES
	//========================================================================

	private NodeType type;
	private String mdxUniqueName;

	private String tooltip;
	private String name;
	private boolean hasLazyChildren;

	private List<GwtSchemaBrowserTreeNodeModel> children;

	private GwtLazyTreePathTreeNodeIdentifier nodeId;

	//========================================================================
	//# CONSTRUCTORS
	//========================================================================

	public GwtSchemaBrowserTreeNodeModel()
	{

	}

	public GwtSchemaBrowserTreeNodeModel(NodeType type, String name)
	{
		// Uses the four-argument constructor with no unique name and no lazy children, so drop
		// text and tooltip fall back to "[name]".
		this(type, name, null, false);
	}

	public GwtSchemaBrowserTreeNodeModel(NodeType type, String name, final String mdxUniqueName, @Nullable String tooltip,
		boolean hasChildren)
	{
		this.type = type;
		this.name = name;
		this.mdxUniqueName = mdxUniqueName;
		this.tooltip = tooltip;

		// Stays as given until setChildren or addChild is called; children remains null until
		// then.
		this.hasLazyChildren = hasChildren;
	}

	public GwtSchemaBrowserTreeNodeModel(NodeType type, String name, @Nullable String mdxUniqueName, boolean hasChildren)
	{
		this(type, name, mdxUniqueName, null, hasChildren);
	}

	//========================================================================
	//# METHODS
	//========================================================================

	public String getCssType()
	{
		// Uses the enum constant name, so Cube gives "Cube"; type must be non-null.
		return type.toString();
	}

	public String getName()
	{
		return name;
	}

    public GwtSchemaBrowserTreeNodeModel.NodeType getType()
    {
        return this.type;
    }

	public String getMdxUniqueName()
	{
		return mdxUniqueName;
	}

	public String getDropText()
	{
		if (mdxUniqueName == null)
		{
			// Without a unique name the name is bracketed, so name Sales gives "[Sales]".
			return "[" + name + "]";
		}
		return getMdxUniqueName();
	}

	public String getTooltip()
	{
		// An explicit tooltip wins; otherwise it matches the drop text.
		return (tooltip == null) ? getDropText() : tooltip;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public GwtLazyTreePathTreeNodeIdentifier getNodeId()
	{
		return nodeId;
	}

	@Override
	public boolean hasLazyChildren()
	{
		return hasLazyChildren;
	}

	public void setChildren(List<GwtSchemaBrowserTreeNodeModel> children)
	{
		hasLazyChildren = false;
		// A null list is replaced by an empty one, so the node reads as loaded with no children
		// rather than returning null.
		this.children = (children != null) ? children : new ArrayList<>();
	}

	public void addChild(GwtSchemaBrowserTreeNodeModel child)
	{
		hasLazyChildren = false;
		if (children == null)
		{
			children = new ArrayList<>();
		}
		children.add(child);
	}

	@Override
	public List<GwtSchemaBrowserTreeNodeModel> getChildren()
	{
		// Null for a node on which neither setChildren nor addChild has been called.
		return children;
	}

	public void setNodeId(GwtLazyTreePathTreeNodeIdentifier pathTreeNodeIdentifier)
	{
		nodeId = pathTreeNodeIdentifier;
	}

	@Override
	public boolean isMoreElement()
	{
		return type.equals(NodeType.More);
	}

	@Override
	public int hashCode()
	{
		// Name and tooltip are left out, as in equals, so two Level nodes named A and B with no
		// unique name are equal.
		return Objects.hash(type, mdxUniqueName);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		GwtSchemaBrowserTreeNodeModel that = (GwtSchemaBrowserTreeNodeModel)o;
		return type == that.type && Objects.equals(mdxUniqueName, that.mdxUniqueName);
	}

	//========================================================================
	//# ENUMERATIONS
	//========================================================================

	public enum NodeType
	{
		Empty_Schema,
		Schema,
		Cube,
		PerspectiveOnCube,
		CubeWithDefaultPerspective,
		Dimension,
		MeasureDimension,
		Hierarchy,
		Levels,
		Level,
		AllLevel,
		Property,
		Member,
		CalcMeasure,
		CalcMember,
		DefaultMember,
		AllMember,
        AllDefaultMember,
		Measure,
		DefaultMeasure,
		More,
		MeasureFolder
	}
}
