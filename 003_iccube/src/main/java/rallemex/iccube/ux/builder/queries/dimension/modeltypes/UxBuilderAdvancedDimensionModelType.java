/*
 * Defines the builder-UI properties of an advanced dimension under the persistent id
 * "dimensionAdvanced". It inherits the tabular-based setup and adds one advanced flag.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderAdvancedDimensionModelType
    extends UxBuilderTabularBasedDimensionModelType<OlapBuilderAdvancedDimension> {

  protected UxBuilderAdvancedDimensionModelType() {
    super( "dimensionAdvanced", OlapBuilderAdvancedDimension.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable OlapBuilderAdvancedDimension model ) {
    super.doSetupProperties( context, modelOwner, model );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable OlapBuilderAdvancedDimension model ) {
    // Super runs first, so the inherited advanced properties are registered before the
    // range-indexing flag. IS_INDEXING_BY_RANGE is a BOOLEAN field in GROUP_ADVANCED.
    super.doSetupAdvancedProps( context, modelOwner, model );

    addProperty( context, GROUP_ADVANCED, OlapBuilderAdvancedDimension.IS_INDEXING_BY_RANGE,
        UxFieldTypes.BOOLEAN, true, false, false );
  }
}
