/*
 * Defines the builder-UI properties of a multi-level dimension under the persistent id
 * "dimensionMultiLevel". On top of the tabular-based setup it adds a range-indexing flag to the
 * advanced group. It also adds a long run of settings to the dynamic group, covering dynamic
 * hierarchy naming, ordering, folder, missing attribute and parent-child columns.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMultiLevelDimensionModelType
    extends UxBuilderTabularBasedDimensionModelType<OlapBuilderMultiLevelDimension> {

  protected UxBuilderMultiLevelDimensionModelType() {
    super( "dimensionMultiLevel", OlapBuilderMultiLevelDimension.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable OlapBuilderMultiLevelDimension model ) {
    // Only delegates to the superclass; all properties specific to this type are added in
    // doSetupAdvancedProps.
    super.doSetupProperties( context, modelOwner, model );
  }

  @Override
  protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner,
      @Nullable OlapBuilderMultiLevelDimension model ) {
    // Super runs first, so inherited advanced properties precede the ones below, which are
    // registered in the order of the calls.
    super.doSetupAdvancedProps( context, modelOwner, model );

    // This is the same BOOLEAN range-indexing flag that the advanced and parent-child dimension
    // types add, with the same flags (true, false, false).
    addProperty( context, GROUP_ADVANCED, OlapBuilderMultiLevelDimension.IS_INDEXING_BY_RANGE,
        UxFieldTypes.BOOLEAN, true, false, false );

    // INCLUDE_USED_COLUMN is the only BOOLEAN in GROUP_DYNAMIC. The sixteen calls after it all
    // register STRING fields with the same flags (true, false, false).
    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.INCLUDE_USED_COLUMN, UxFieldTypes.BOOLEAN, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_IS_COLUMN, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_NAME, UxFieldTypes.STRING, true, false,
        false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_CAPTION, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_LEVEL_NAME, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_ALLMEMBER, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_IS_KEY, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_IS_ORDER_BY_NAME, UxFieldTypes.STRING,
        true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_IS_ORDER_DESC, UxFieldTypes.STRING,
        true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_HIER_IS_ORDER, UxFieldTypes.STRING, true,
        false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_FOLDER, UxFieldTypes.STRING, true, false,
        false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_MISSING_ATTRIBUTE_NAME,
        UxFieldTypes.STRING, true, false, false );

    // These parent-child settings belong to GROUP_DYNAMIC of this multi-level type, separate from
    // the parent-child dimension's own model type.
    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.IS_PARENT_CHILD_HIERARCHY,
        UxFieldTypes.STRING, true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.PARENT_CHILD_IS_KEY_COL, UxFieldTypes.STRING,
        true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.PARENT_CHILD_IS_ID_COL, UxFieldTypes.STRING,
        true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.PARENT_CHILD_IS_PARENT_ID_COL,
        UxFieldTypes.STRING, true, false, false );

    addProperty( context, GROUP_DYNAMIC, OlapBuilderMultiLevelDimension.DYN_ADD_ALL_MEMBER_TO_PARENT_CHILD,
        UxFieldTypes.STRING, true, false, false );
  }
}
