/*
 * Builds the property for the dimension-type chooser. doSetupProperties turns six dimension
 * classes into translated enum values and registers them as an actionable String choice under
 * TYPE. setupType reads the caption, help text and order from the translation service using a tag
 * prefixed with "dimensionType.", and it fails if no order is defined.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderParentChildDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderPathDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTimeWizardDimension;
import rallemex.iccube.builder.ux.meta.dimension.UxBuilderDimensionType;
import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderDimensionTypeSelectorForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDimensionTypeSelectorFormModelType
    extends UxModelType<UxBuilderDimensionTypeSelectorForm> {

  protected UxBuilderDimensionTypeSelectorFormModelType() {
    super( "dimensionTypeSelectorForm", UxBuilderDimensionTypeSelectorForm.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
    @Nullable UxBuilderDimensionTypeSelectorForm model ) {

    List<UxEnumValue> eValues = setupTypes( context );
    addProperty( context, UxBuilderDimensionTypeSelectorForm.TYPE,
             UxFieldTypes.ACTIONABLE( String.class, eValues ), true, false, true );
  }

  /**
   * Public and static, needing only the context and the type. The stored value is the type's class
   * name, while the caption, description and order all come from the translation service under one
   * tag.
   */
  public static UxEnumValue setupType( UxQueryContext context, UxBuilderDimensionType type ) {
    UxBabylonService babylon = context.getUxBabylonService();

    String id = type.getId();
    String tag = "dimensionType." + id;

    String value = type.getClassName();
    String caption = babylon.translate( tag );
    UxHelpText description = babylon.translateModelPropertyDescription( tag );
    Integer order = babylon.getOrder( tag );

    // A missing order throws, and the exception aborts building the whole list in setupTypes. So
    // every type added there needs an order under its tag.
    if ( order == null ) {
      throw new RuntimeException( "dimension missing order [" + tag + "]" );
    }

    return new UxEnumValue( value, caption, description, false, order );
  }

  /**
   * Fixed list of six types in this insertion order. Adding a dimension kind to the chooser means
   * adding a line here plus an order entry for its tag.
   */
  private List<UxEnumValue> setupTypes( UxQueryContext context ) {

    List<UxEnumValue> eValues = new ArrayList<>();
    eValues.add( setupType( context, createType( OlapBuilderMultiLevelDimension.class ) ) );
    eValues.add( setupType( context, createType( OlapBuilderParentChildDimension.class ) ) );
    eValues.add( setupType( context, createType( OlapBuilderTimeWizardDimension.class ) ) );
    eValues.add( setupType( context, createType( OlapBuilderStatisticalDimension.class ) ) );
    eValues.add( setupType( context, createType( OlapBuilderPathDimension.class ) ) );
    eValues.add( setupType( context, createType( OlapBuilderAdvancedDimension.class ) ) );

    return eValues;
  }

  /**
   * Passes the simple and qualified class names; for OlapBuilderPathDimension these are
   * "OlapBuilderPathDimension" and
   * "rallemex.iccube.builder.model.impl.dimension.OlapBuilderPathDimension".
   */
  private static UxBuilderDimensionType createType( Class<?> clazz ) {
    return new UxBuilderDimensionType( clazz.getSimpleName(), clazz.getName() );
  }
}
