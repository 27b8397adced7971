/*
 * Model type registered under the id viewSort for sort data views. On top of the single-table
 * source property it adds a list of sort columns and a boolean order flag. Column completion is
 * scoped to the schema and to the data view's selected tabular data id, so suggestions follow the
 * table the user picked.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.sort.OlapBuilderSortDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSortDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderSortDataView> {
  protected UxBuilderSortDataViewModelType() {
    super("viewSort", OlapBuilderSortDataView.class);
  }

  @Override
  protected void addRegularProperties(UxQueryContext context,
                                      @Nullable Object modelOwner,
                                      @Nullable OlapBuilderSortDataView model) {
    super.addRegularProperties(context, modelOwner, model);

    String schemaName = context.getSchemaName();
    // With no model (null), the id is null and the column-name completion is built with only the
    // schema name to go on.
    String uuid = model != null ? model.getTabularDataId() : null;

    addProperty(context,
                "group.tableProps",
                OlapBuilderSortDataView.SORT_COLUMNS,
                OlapBuilderSortDataView.TABULAR_DATA,
                UxFieldTypes.STRINGS,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid),
                true,
                true,
                false,
                true
    );
    // The order kind is a plain boolean field with no completion action attached.
    addProperty(context,
                "group.tableProps",
                OlapBuilderSortDataView.ORDER_KIND,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false
    );
  }
}
