/*
 * Form fields for a single hierarchy over one data view, under the persistent id
 * "dimensionMultiLevelSingleHierarchy". It registers a name and a table chosen with table-name
 * completion on the context's schema. Key, name and ordering columns reference that table and use
 * column-name completion, and two ordering enums are translated by the translation service.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderSingleHierarchy;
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

public class UxBuilderSingleHierarchyModelType
    extends UxModelType<UxBuilderSingleHierarchy> {

  /**
   * This is the same string as the dimension base class's GROUP_PROPS, redeclared because this
   * type extends UxModelType directly and does not inherit it.
   */
  public static final String GROUP_PROPS = "group.dimensionProps";

  protected UxBuilderSingleHierarchyModelType() {
    super( "dimensionMultiLevelSingleHierarchy", UxBuilderSingleHierarchy.class );
  }

  @Override
  protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner,
      @Nullable UxBuilderSingleHierarchy model ) {

    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.NAME_DHL, UxFieldTypes.STRING, true, false, true );

    String schemaName = context.getSchemaName();

    // DATA_VIEW is a single STRING with table-name completion plus the extra actions from
    // UxTabularDataMetaHelper. It is added before the column properties that name it.
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.DATA_VIEW, UxFieldTypes.STRING,
        UxCompleteQueryMeta.createAction( context, UxCompletionType.tableNames, schemaName ),
        UxTabularDataMetaHelper.createExtraActions( context ), true, true, false, true );

    // KEY_COLS takes several columns (STRINGS), while NAME_COL and ORDER_MEMBERS_COLUMN each take
    // one. All three pass DATA_VIEW right after their own key, along with identical column-name
    // completion arguments.
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.KEY_COLS, UxBuilderSingleHierarchy.DATA_VIEW,
        UxFieldTypes.STRINGS,
        UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, "?" ),
        true, true, false, false );

    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.NAME_COL, UxBuilderSingleHierarchy.DATA_VIEW,
        UxFieldTypes.STRING,
        UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, "?" ),
        true, true, false, true );

    UxBabylonService babylon = context.getUxBabylonService();
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.ORDER_KIND, UxFieldTypes.ENUM( babylon, OlapMemberOrderKind.class ), true, false, false );
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.ORDER_MEMBERSBY_TYPE, UxFieldTypes.ENUM( babylon, OlapMemberOrderByType.class ), true, false, true );
    addProperty( context, GROUP_PROPS, UxBuilderSingleHierarchy.ORDER_MEMBERS_COLUMN, UxBuilderSingleHierarchy.DATA_VIEW,
            UxFieldTypes.STRING,
            UxCompleteQueryMeta.createAction( context, UxCompletionType.columnNames, schemaName, "?" ),
            true, true, false, false );
  }
}
