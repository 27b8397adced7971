/*
 * Model type for path hierarchies, stored under id "hierarchyPath". After the All-level setup it
 * adds several props-group entries. The path column gets column-name completion against the owning
 * dimension's data table. It also adds the member separator, the order kind and order-by type
 * enums, a level name pattern and the key/name unmarshaller enum.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.goodies.headerdef.OlapBuilderPathHierarchyKeyNameStringUnmarshaller;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderPathHierarchy;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPathHierarchyModelType extends UxBuilderBaseWithAllHierarchyModelType<OlapBuilderPathHierarchy>
{
	protected UxBuilderPathHierarchyModelType()
	{
		super( "hierarchyPath", OlapBuilderPathHierarchy.class );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderPathHierarchy model )
	{
		super.doSetupProperties( context, modelOwner, model );

		String schemaName = context.getSchemaName();
		// A null or non-dimension owner gives a null table id for the path column's completion
		// action.
		String uuid = ( modelOwner instanceof IOlapBuilderDimensionDef ) ? ( ( IOlapBuilderDimensionDef ) modelOwner ).getDataTableId() : null;

		// The path column is the only property here with a completion action; the separator,
		// pattern and enums are plain fields.
		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.PATH_COLUMN, null, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, uuid ), true, true, false, true );
		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.MEMBER_SEPARATOR, UxFieldTypes.STRING, true, false, true );

		UxBabylonService babylon = context.getUxBabylonService();
		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.ORDER_KIND, UxFieldTypes.ENUM( babylon, OlapMemberOrderKind.class ), true, false, true );
		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.ORDER_MEMBERS_BY_TYPE, UxFieldTypes.ENUM( babylon, OlapMemberOrderByType.class ), true, false, true );

		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.LEVEL_NAME_PATTERN, UxFieldTypes.STRING, true, false, false );

		// The unmarshaller choices are the constants of
		// OlapBuilderPathHierarchyKeyNameStringUnmarshaller, presented through the translation
		// service.
		addProperty( context, GROUP_PROPS, OlapBuilderPathHierarchy.KEY_NAME_UNMARSHALLER, UxFieldTypes.ENUM( babylon, OlapBuilderPathHierarchyKeyNameStringUnmarshaller.class ), true, false, true );
	}

	@Override
	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, @Nullable OlapBuilderPathHierarchy model )
	{
		// Only delegates, so the advanced group holds just the folder name.
		super.doSetupAdvancedProps( context, modelOwner, model );
	}
}
