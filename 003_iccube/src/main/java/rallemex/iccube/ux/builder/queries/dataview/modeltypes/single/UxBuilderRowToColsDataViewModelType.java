/*
 * Describes the row-to-columns data view, persistent id "viewRowsCols", over one source table. It
 * adds a single ROW_TO_COLUMNS column, the measure columns, a list of column names and an
 * is-sorted flag.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.rowscols.OlapBuilderRowToColsDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderRowToColsDataView} model instance
 */
public class UxBuilderRowToColsDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderRowToColsDataView> {
	protected UxBuilderRowToColsDataViewModelType() {
		super("viewRowsCols", OlapBuilderRowToColsDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderRowToColsDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		String schemaName = context.getSchemaName();
		String uuid = model != null ? model.getTabularDataId() : null;

		// ROW_TO_COLUMNS holds one column (STRING), while MEASURE_COLUMNS_REF below holds several
		// (STRINGS). Both complete from the model's source table id, which is null when no model
		// is given.
		addProperty(context, "group.tableProps", OlapBuilderRowToColsDataView.ROW_TO_COLUMNS, OlapBuilderRowToColsDataView.TABULAR_DATA, UxFieldTypes.STRING,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		addProperty(context, "group.tableProps", OlapBuilderRowToColsDataView.MEASURE_COLUMNS_REF, OlapBuilderRowToColsDataView.TABULAR_DATA, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		// COLUMN_NAMES is typed freely and has no completion action.
		addProperty(context, "group.tableProps", OlapBuilderRowToColsDataView.COLUMN_NAMES, UxFieldTypes.STRINGS, true, false, true);
		addProperty(context, "group.tableProps", OlapBuilderRowToColsDataView.IS_SORTED, UxFieldTypes.BOOLEAN, true, false, false);
	}
}
