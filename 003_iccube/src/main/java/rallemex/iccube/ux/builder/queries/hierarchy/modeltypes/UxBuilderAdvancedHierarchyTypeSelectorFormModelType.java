/*
 * Builds the model type for the form that picks an advanced hierarchy kind. Property setup
 * registers one TYPE field whose choices are three enum values, one each for the multi-level,
 * parent-child and path hierarchy classes. Each choice wraps its class in a
 * UxBuilderHierarchyType, with the simple name as id and the fully qualified name as value. It
 * then reads caption, help text and order from the context's translation service under the tag
 * "hierarchyType." plus that id.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderParentChildHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderPathHierarchy;
import rallemex.iccube.builder.ux.meta.hierarchy.UxBuilderHierarchyType;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderAdvancedHierarchyTypeSelectorForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderAdvancedHierarchyTypeSelectorFormModelType extends UxModelType<UxBuilderAdvancedHierarchyTypeSelectorForm>
{
	protected UxBuilderAdvancedHierarchyTypeSelectorFormModelType()
	{
		// The persistent id string is passed to the base model type together with the form class
		// it describes.
		super( "advancedHierarchyTypeSelectorForm", UxBuilderAdvancedHierarchyTypeSelectorForm.class );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderAdvancedHierarchyTypeSelectorForm model )
	{
		// setupTypes builds a new list on each setup call, so the captions come from the
		// translation service of the given context.
		List<UxEnumValue> eValues = setupTypes( context );

		addProperty( context, UxBuilderAdvancedHierarchyTypeSelectorForm.TYPE, UxFieldTypes.ACTIONABLE( String.class, eValues ), true, false, true );
	}

	/**
	 * Turns one hierarchy type into a choice. For id OlapBuilderPathHierarchy the tag is
	 * "hierarchyType.OlapBuilderPathHierarchy", the stored value is the class's fully qualified
	 * name, and caption, help text and order are all looked up with that tag.
	 */
	public static UxEnumValue setupType( UxQueryContext context, UxBuilderHierarchyType type )
	{
		UxBabylonService babylon = context.getUxBabylonService();

		String id = type.getId();
		String tag = "hierarchyType." + id;
		String value = type.getClassName();
		String caption = babylon.translate( tag );
		UxHelpText description = babylon.translateModelPropertyDescription( tag );
		Integer order = babylon.getOrder( tag );

		// When the tag has no order, this throws a RuntimeException naming the tag, so any type
		// added to the list needs an order entry as well as a caption.
		if ( order == null )
		{
			throw new RuntimeException( "hierarchy missing order [" + tag + "]" );
		}

		return new UxEnumValue( value, caption, description, false, order );
	}

	private List<UxEnumValue> setupTypes( UxQueryContext context )
	{
		List<UxEnumValue> eValues = new ArrayList<>();

		eValues.add( setupType( context, createType( OlapBuilderMultiLevelHierarchy.class ) ) );
		eValues.add( setupType( context, createType( OlapBuilderParentChildHierarchy.class ) ) );
		eValues.add( setupType( context, createType( OlapBuilderPathHierarchy.class ) ) );

		return eValues;
	}

	private static UxBuilderHierarchyType createType( Class<?> clazz )
	{
		// The simple name becomes the id that forms the translation tag, and the full name becomes
		// the value the form stores.
		return new UxBuilderHierarchyType( clazz.getSimpleName(), clazz.getName() );
	}
}
