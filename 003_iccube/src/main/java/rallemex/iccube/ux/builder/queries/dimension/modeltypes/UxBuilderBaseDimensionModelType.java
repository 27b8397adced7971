/*
 * Common base for the dimension model types, with the localization prefix "dim". In
 * doSetupProperties it registers UUID, name and description under GROUP_NAME, then calls the
 * doSetupAdvancedProps hook. The hook is empty here; subclasses override it and call super, so
 * each level appends its own properties after those of its parent.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderBaseDimension;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseDimensionModelType<DIMENSION extends OlapBuilderBaseDimension>
    extends UxModelType<DIMENSION> {

  /**
   * Setup flag checked by doSetupProperties. The name property gets its second boolean flag false
   * instead of true only when the context's setup info is non-null and reports this flag.
   */
  public static final String NAME_WRITE = "NAME_WRITE";

  public static final String GROUP_NAME = "group.dimensionName";
  public static final String GROUP_PROPS = "group.dimensionProps";
  public static final String GROUP_ADVANCED = "group.dimensionAdvanced";
  public static final String GROUP_DYNAMIC = "group.dimensionDynamic";

  protected UxBuilderBaseDimensionModelType( String persistentId, Class<DIMENSION> serverModelClass ) {
    super( persistentId, serverModelClass );
  }

  @Override
  protected String getPrefixForLocalization() {
    return "dim";
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable DIMENSION model ) {

    UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();

    addProperty( context, GROUP_NAME, OlapBuilderBaseDimension.UUID, UxFieldTypes.STRING, false, true, true );
    boolean nameWRITE = setup != null && setup.is( NAME_WRITE );
    addProperty( context, GROUP_NAME, OlapBuilderBaseDimension.NAME, UxFieldTypes.STRING, true, !nameWRITE, true );
    addProperty( context, GROUP_NAME, OlapBuilderBaseDimension.DESCRIPTION, UxFieldTypes.STRING, true, false, false );

    doSetupAdvancedProps( context, modelOwner, model );
  }

  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, DIMENSION model ) {
  }
}
