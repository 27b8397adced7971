/*
 * Model type for multi-level hierarchies, stored under id "hierarchyMultiLevel". It keeps all base
 * and All-level properties and adds one advanced property, the Excel timeline support choice taken
 * from OlapBuilderExcelTimeLineSupport.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderExcelTimeLineSupport;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMultiLevelHierarchyModelType extends UxBuilderBaseWithAllHierarchyModelType<OlapBuilderMultiLevelHierarchy>
{
	protected UxBuilderMultiLevelHierarchyModelType()
	{
		super( "hierarchyMultiLevel", OlapBuilderMultiLevelHierarchy.class );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderMultiLevelHierarchy model )
	{
		// Pure delegation; every property except the timeline option comes from the All-level and
		// base setup.
		super.doSetupProperties( context, modelOwner, model );
	}

	@Override
	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, @Nullable OlapBuilderMultiLevelHierarchy model )
	{
		// The base folder name is added first, so the timeline option follows it in the advanced
		// group.
		super.doSetupAdvancedProps( context, modelOwner, model );

		UxBabylonService babylon = context.getUxBabylonService();
		addProperty( context, GROUP_ADVANCED, OlapBuilderMultiLevelHierarchy.EXCEL_TIME_LINE_SUPPORT, UxFieldTypes.ENUM( babylon, OlapBuilderExcelTimeLineSupport.class ), true, false, false );
	}
}
