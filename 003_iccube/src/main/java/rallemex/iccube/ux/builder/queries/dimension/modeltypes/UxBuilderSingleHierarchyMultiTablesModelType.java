/*
 * Multi-table counterpart of the single-hierarchy form, under the persistent id
 * "dimensionMultiLevelSingleHierarchyMultipleTables". It registers the hierarchy name, the data
 * views and the two ordering enums, but no key, name or order column fields.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderSingleHierarchyMultiTables;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSingleHierarchyMultiTablesModelType
  extends UxModelType<UxBuilderSingleHierarchyMultiTables> {

  /**
   * This is the same group string as the dimension base class's GROUP_PROPS, redeclared because
   * this type extends UxModelType directly.
   */
  public static final String GROUP_PROPS = "group.dimensionProps";

  protected UxBuilderSingleHierarchyMultiTablesModelType() {
    super( "dimensionMultiLevelSingleHierarchyMultipleTables", UxBuilderSingleHierarchyMultiTables.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
                                    @Nullable UxBuilderSingleHierarchyMultiTables model ) {

    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchyMultiTables.NAME_DHL, UxFieldTypes.STRING, true, false, true );

    String schemaName = context.getSchemaName();

    // Unlike the single-table form, DATA_VIEW here is a STRINGS field, so several table names can
    // be given. It uses table-name completion on the context's schema and the tabular-data extra
    // actions.
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchyMultiTables.DATA_VIEW, UxFieldTypes.STRINGS,
        UxCompleteQueryMeta.createAction( context, UxCompletionType.tableNames, schemaName ),
        UxTabularDataMetaHelper.createExtraActions( context ), true, true, false, true );

    UxBabylonService babylon = context.getUxBabylonService();
    // Both enums are translated through the same translation service. ORDER_KIND and
    // ORDER_MEMBERSBY_TYPE differ only in their third boolean flag.
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchyMultiTables.ORDER_KIND, UxFieldTypes.ENUM( babylon, OlapMemberOrderKind.class ), true, false, false );
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchyMultiTables.ORDER_MEMBERSBY_TYPE, UxFieldTypes.ENUM( babylon, OlapMemberOrderByType.class ), true, false, true );
  }
}
