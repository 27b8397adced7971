/*
 * Defines a statistical dimension for the builder UI under the persistent id
 * "dimensionStatistical". It extends the dimension base class directly, so it inherits only UUID,
 * name and description. It then adds default member, folder, members behavior and hierarchy names
 * under GROUP_NAME.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.type.MembersBehavior;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderStatisticalDimensionModelType
    extends UxBuilderBaseDimensionModelType<OlapBuilderStatisticalDimension> {

  protected UxBuilderStatisticalDimensionModelType() {
    super( "dimensionStatistical", OlapBuilderStatisticalDimension.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable OlapBuilderStatisticalDimension model ) {
    // Super registers the name properties and runs the advanced hook before it returns, so the
    // four properties below come after both.
    super.doSetupProperties( context, modelOwner, model );

    addProperty( context, GROUP_NAME, OlapBuilderStatisticalDimension.DEFAULT_MEMBER_NAME, UxFieldTypes.STRING, true,
        false, true );
    addProperty( context, GROUP_NAME, OlapBuilderStatisticalDimension.FOLDER_NAME, UxFieldTypes.STRING, true, false,
        false );

    UxBabylonService babylon = context.getUxBabylonService();

    addProperty( context, GROUP_NAME, OlapBuilderStatisticalDimension.MEMBERS_BEHAVIOR,
        UxFieldTypes.ENUM( babylon, MembersBehavior.class ), true, false, false );

    addProperty( context, GROUP_NAME, OlapBuilderStatisticalDimension.HIERARCHY_NAMES, UxFieldTypes.STRINGS, true, false,
        true );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable OlapBuilderStatisticalDimension model ) {
    // Delegates to the base hook, which is empty, so this type has no advanced properties.
    super.doSetupAdvancedProps( context, modelOwner, model );
  }
}
