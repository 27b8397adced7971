/*
 * Model type for parent-child hierarchies, stored under id "hierarchyParentChild". It extends the
 * plain base rather than the All-level type, so it registers its own first-level-All and
 * All-member options and the aggregation type itself. Member name, node id, parent node id, member
 * key and order column each get a column-name completion action. That action is built from the
 * schema name and the owning dimension's data table id. Member properties come through the member
 * hook, which the base setup calls before the properties added in doSetupProperties.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseWithAllHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderParentChildHierarchy;
import rallemex.iccube.enums.OlapFactHierarchyAggregationType;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderParentChildHierarchyModelType extends UxBuilderBaseHierarchyModelType<OlapBuilderParentChildHierarchy>
{
	protected UxBuilderParentChildHierarchyModelType()
	{
		super( "hierarchyParentChild", OlapBuilderParentChildHierarchy.class );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderParentChildHierarchy model )
	{
		super.doSetupProperties( context, modelOwner, model );

		UxBabylonService babylon = context.getUxBabylonService();
		String schemaName = context.getSchemaName();
		// When the owner is not a dimension definition, including when it is null, the table id is
		// null and every completion action below is created with a null id.
		String uuid = ( modelOwner instanceof IOlapBuilderDimensionDef ) ? ( ( IOlapBuilderDimensionDef ) modelOwner ).getDataTableId() : null;

		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.FIRST_LEVEL_ALL, UxFieldTypes.BOOLEAN, true, false, false );
		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.ADD_ALL_MEMBER, UxFieldTypes.STRING, true, false, false );
		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.LEVEL_NAME_PATTERN, UxFieldTypes.STRING, true, false, false );

		// Member name, node id and parent node id share the same flags, and each gets its own
		// newly created completion action.
		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.MEMBER_NAME, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, true );
		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.NODE_ID, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, true );
		addProperty( context, GROUP_PROPS, OlapBuilderParentChildHierarchy.PARENT_NODE_ID, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, true );

		// The member key and the order column differ from the three props-group columns only in
		// their last flag and their advanced group.
		addProperty( context, GROUP_ADVANCED, OlapBuilderParentChildHierarchy.MEMBER_KEY, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, false );

		// Ordering is set by two enum choices, the order kind and the order-by type, both taking
		// captions through the translation service.
		addProperty( context, GROUP_ADVANCED, OlapBuilderParentChildHierarchy.ORDER_KIND, UxFieldTypes.ENUM( babylon, OlapMemberOrderKind.class ), true, false, true );
		addProperty( context, GROUP_ADVANCED, OlapBuilderParentChildHierarchy.ORDER_MEMBERS_BY_TYPE, UxFieldTypes.ENUM( babylon, OlapMemberOrderByType.class ), true, false, true );
		addProperty( context, GROUP_ADVANCED, OlapBuilderParentChildHierarchy.ORDER_MEMBERS_COLUMN, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, false );

		// The same aggregation key the All-level type puts in the props group is registered here
		// in the advanced group.
		addProperty( context, GROUP_ADVANCED, OlapBuilderBaseWithAllHierarchy.AGGREGATION_TYPE, UxFieldTypes.ENUM( babylon, OlapFactHierarchyAggregationType.class ), true, false, true );
	}

	@Override
	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, @Nullable OlapBuilderParentChildHierarchy model )
	{
		// Only delegates, so the base folder name is the advanced group's first entry, ahead of
		// the properties added in doSetupProperties.
		super.doSetupAdvancedProps( context, modelOwner, model );
	}

	@Override
	protected void doSetupMembersProps( UxQueryContext context, Object modelOwner, OlapBuilderParentChildHierarchy model )
	{
		super.doSetupMembersProps( context, modelOwner, model );

		// Member properties are a nested list of OlapBuilderProperty models with the current
		// hierarchy passed in. The model can be null here because doSetupProperties passes its
		// nullable model straight through the hooks.
		addProperty( context, GROUP_MEMBER_PROPS, OlapBuilderParentChildHierarchy.MEMBER_PROPS, UxFieldTypes.MODELS(context, null, model, new OlapBuilderProperty(), true, true, false, null), null, true, true, false, false );
	}
}
