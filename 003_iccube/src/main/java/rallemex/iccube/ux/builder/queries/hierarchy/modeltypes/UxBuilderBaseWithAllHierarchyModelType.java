/*
 * Adds the properties of hierarchies with an All level on top of the base ones. These are the
 * has-All flag, the All level and All member names, and an aggregation type chosen from
 * OlapFactHierarchyAggregationType. They are added after the base setup, including its two hooks,
 * has finished.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseWithAllHierarchy;
import rallemex.iccube.enums.OlapFactHierarchyAggregationType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseWithAllHierarchyModelType<DIMENSION extends OlapBuilderBaseWithAllHierarchy> extends UxBuilderBaseHierarchyModelType<DIMENSION>
{
	protected UxBuilderBaseWithAllHierarchyModelType( String persistentId, Class<DIMENSION> serverModelClass )
	{
		super( persistentId, serverModelClass );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable DIMENSION model )
	{
		// The base call already runs doSetupAdvancedProps and doSetupMembersProps, so subclass
		// hook overrides register before the All-level properties below.
		super.doSetupProperties( context, modelOwner, model );

		addProperty( context, GROUP_PROPS, OlapBuilderBaseWithAllHierarchy.HAS_ALL_LEVEL, UxFieldTypes.BOOLEAN, true, false, false );
		addProperty( context, GROUP_PROPS, OlapBuilderBaseWithAllHierarchy.ALL_LEVEL_NAME, UxFieldTypes.STRING, true, false, false );
		addProperty( context, GROUP_PROPS, OlapBuilderBaseWithAllHierarchy.ALL_MEMBER_NAME, UxFieldTypes.STRING, true, false, false );

		UxBabylonService babylon = context.getUxBabylonService();

		// The enum field takes the translation service alongside the enum class, and the
		// aggregation type goes in the props group.
		addProperty( context, GROUP_PROPS, OlapBuilderBaseWithAllHierarchy.AGGREGATION_TYPE, UxFieldTypes.ENUM( babylon, OlapFactHierarchyAggregationType.class ), true, false, true );
	}

	@Override
	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, DIMENSION model )
	{
		// Only delegates, so the advanced group holds just the folder name unless a subclass adds
		// more.
		super.doSetupAdvancedProps( context, modelOwner, model );
	}
}
