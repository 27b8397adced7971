/*
 * Describes the editable properties of a data table column for the UX model layer. The property
 * set depends on what owns the column. When the owner is a data view, the selection flag is left
 * out and the last flag of the name, table type and output type properties is switched off.
 */
package rallemex.iccube.ux.builder.queries.datacolumn;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.type.OlapBuilderColumnDecorationType;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataColumnModelType extends UxModelType<OlapBuilderDataColumn> {
  protected UxBuilderDataColumnModelType() {
    super("tableColumn", OlapBuilderDataColumn.class);
  }

  @Override protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderDataColumn model) {
    // The owner is only inspected by type, so a null owner counts as not being a view.
    boolean isView = (modelOwner instanceof IOlapBuilderDataViewDef);
    if (!isView) {
      // The selection property exists only for columns of plain tables, never for columns owned by
      // a view.
      addProperty(context, OlapBuilderDataColumn.SELECTED, UxFieldTypes.BOOLEAN, true, false, false);
    }
    // Passing !isView for the last flag makes this property behave differently for view columns,
    // and the same holds for TABLE_TYPE and OUTPUT_TYPE. The null-object and decoration properties
    // always pass false for it.
    addProperty(context, OlapBuilderDataColumn.NAME, UxFieldTypes.STRING, true, true, !isView);
    addProperty(context, OlapBuilderDataColumn.TABLE_TYPE, UxFieldTypes.STRING, true, true, !isView);
    UxBabylonService babylon = context.getUxBabylonService();
    // Both enum-typed properties are built through the babylon service taken from the context, so
    // the choices shown are derived from the enum class.
    addProperty(context, OlapBuilderDataColumn.OUTPUT_TYPE,
                UxFieldTypes.ENUM(babylon, OlapBuilderInputType.class), true, false, !isView);
    addProperty(context, OlapBuilderDataColumn.NULL_OBJECT_AS_STRING, UxFieldTypes.STRING, true, false, false);
    addProperty(context, OlapBuilderDataColumn.TYPE_DECORATION,
                UxFieldTypes.ENUM(babylon, OlapBuilderColumnDecorationType.class), true, false, false);
  }
}
