/*
 * Base for dimension model types that add an unknown-member name on top of the common name
 * properties. That name is a STRING field in GROUP_ADVANCED.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderBaseDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderBaseExDimension;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseExDimensionModelType<DIMENSION extends OlapBuilderBaseDimension>
    extends UxBuilderBaseDimensionModelType<DIMENSION> {

  protected UxBuilderBaseExDimensionModelType( String persistentId, Class<DIMENSION> serverModelClass ) {
    super( persistentId, serverModelClass );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable DIMENSION model ) {
    super.doSetupProperties( context, modelOwner, model );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable DIMENSION model ) {
    // Super runs first, so any advanced properties from the parent hook are registered before
    // UNKNOWN_MEMBER_NAME. Subclasses that override this hook must call super to keep it.
    super.doSetupAdvancedProps( context, modelOwner, model );

    addProperty( context, GROUP_ADVANCED, OlapBuilderBaseExDimension.UNKNOWN_MEMBER_NAME, UxFieldTypes.STRING, true,
        false, false );
  }
}
