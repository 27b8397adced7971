/*
 * Defines a path dimension for the builder UI under the persistent id "dimensionPath". Both
 * overrides only delegate to the superclass, so its properties are exactly the inherited
 * tabular-based ones.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderPathDimension;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPathDimensionModelType
    extends UxBuilderTabularBasedDimensionModelType<OlapBuilderPathDimension> {

  protected UxBuilderPathDimensionModelType() {
    super( "dimensionPath", OlapBuilderPathDimension.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderPathDimension model ) {
    super.doSetupProperties( context, modelOwner, model );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable OlapBuilderPathDimension model ) {
    // Nothing follows the super call, so this type adds no advanced property of its own.
    super.doSetupAdvancedProps( context, modelOwner, model );
  }
}
