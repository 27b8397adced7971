/*
 * Defines the builder-UI properties of a parent-child dimension under the persistent id
 * "dimensionParentChild". It inherits the tabular-based setup and adds one range-indexing flag.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderParentChildDimension;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderParentChildDimensionModelType
    extends UxBuilderTabularBasedDimensionModelType<OlapBuilderParentChildDimension> {

  protected UxBuilderParentChildDimensionModelType() {
    super( "dimensionParentChild", OlapBuilderParentChildDimension.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderParentChildDimension model ) {
    super.doSetupProperties( context, modelOwner, model );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable OlapBuilderParentChildDimension model ) {
    // Super runs first, so inherited advanced properties are registered before
    // IS_INDEXING_BY_RANGE, a BOOLEAN field in GROUP_ADVANCED.
    super.doSetupAdvancedProps( context, modelOwner, model );

    addProperty( context, GROUP_ADVANCED, OlapBuilderParentChildDimension.IS_INDEXING_BY_RANGE,
        UxFieldTypes.BOOLEAN, true, false, false );
  }
}
