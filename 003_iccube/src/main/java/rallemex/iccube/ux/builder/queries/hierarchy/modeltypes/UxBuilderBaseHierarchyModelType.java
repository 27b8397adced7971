/*
 * Shared base for the hierarchy model types, registering the properties every hierarchy exposes.
 * UUID, name and description go in the name group; the default flag and default member name go in
 * the props group. It then calls two hooks in a fixed order, advanced properties first and member
 * properties second. The base advanced hook adds the folder name and the member hook adds nothing,
 * so subclasses extend either hook or the whole setup.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseHierarchyModelType<HIERARCHY extends OlapBuilderBaseHierarchy> extends UxModelType<HIERARCHY>
{
	/**
	 * Key checked in the context's setup info; when it is set, the name property is registered
	 * with its second boolean flag cleared.
	 */
	public static final String NAME_WRITE        = "NAME_WRITE";
	public static final String GROUP_NAME        = "group.hierarchyName";
	public static final String GROUP_PROPS       = "group.hierarchyProps";
	public static final String GROUP_ADVANCED    = "group.hierarchyAdvanced";
	public static final String GROUP_MEMBER_PROPS = "group.hierarchyMemberProps";

	protected UxBuilderBaseHierarchyModelType( String persistentId, Class<HIERARCHY> serverModelClass )
	{
		super( persistentId, serverModelClass );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable HIERARCHY model )
	{
		UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();

		addProperty( context, GROUP_NAME, OlapBuilderBaseHierarchy.UUID, UxFieldTypes.STRING, false, true, true );

		// A null setup info counts as not set, so the name keeps that flag true.
		boolean nameWRITE = setup != null && setup.is( NAME_WRITE );

		addProperty( context, GROUP_NAME, OlapBuilderBaseHierarchy.NAME, UxFieldTypes.STRING, true, !nameWRITE, true );
		addProperty( context, GROUP_NAME, OlapBuilderBaseHierarchy.DESCRIPTION, UxFieldTypes.STRING, true, false, false );

		addProperty( context, GROUP_PROPS, OlapBuilderBaseHierarchy.IS_DEFAULT, UxFieldTypes.BOOLEAN, true, false, false );
		addProperty( context, GROUP_PROPS, OlapBuilderBaseHierarchy.DEFAULT_MEMBER_NAME, UxFieldTypes.STRING, true, false, false );

		// Both hooks run inside this method, so in a subclass that calls super first, the hook
		// additions are registered before the subclass's own properties.
		doSetupAdvancedProps( context, modelOwner, model );

		doSetupMembersProps( context, modelOwner, model );
	}

	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, HIERARCHY model )
	{
		addProperty( context, GROUP_ADVANCED, OlapBuilderBaseHierarchy.FOLDER_NAME, UxFieldTypes.STRING, true, false, false );
	}

	/**
	 * Adds nothing here; the parent-child model type overrides it to register member properties.
	 */
	protected void doSetupMembersProps( UxQueryContext context, Object modelOwner, HIERARCHY model )
	{
	}
}
