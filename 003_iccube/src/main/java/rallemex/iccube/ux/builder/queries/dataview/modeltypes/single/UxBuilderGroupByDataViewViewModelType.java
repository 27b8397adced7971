/*
 * Describes the group-by data view, persistent id "viewGroupBy", over a single source table. It
 * adds the grouping columns, the SUM columns, the aggregate functions and a flag on whether the
 * source table's key is sorted. The column fields complete from the model's source table id, while
 * the function field completes from the fixed groupByAggregations list.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.groupby.OlapBuilderGroupByDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderGroupByDataView} model instance
 */
public class UxBuilderGroupByDataViewViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderGroupByDataView> {
	protected UxBuilderGroupByDataViewViewModelType() {
		super("viewGroupBy", OlapBuilderGroupByDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderGroupByDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		String schemaName = context.getSchemaName();
		// Shared by the GROUP_BY and SUM completions. It is null when model is null.
		String uuid = model != null ? model.getTabularDataId() : null;

		addProperty(context, "group.tableProps", OlapBuilderGroupByDataView.GROUP_BY, OlapBuilderGroupByDataView.TABULAR_DATA, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		// SUM and AGGREGATEFUNCTION both use STRINGS_DUPLICATED rather than STRINGS, the type that
		// GROUP_BY uses.
		addProperty(context, "group.tableProps", OlapBuilderGroupByDataView.SUM, OlapBuilderGroupByDataView.TABULAR_DATA, UxFieldTypes.STRINGS_DUPLICATED,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, false);
		// This completion is not tied to a table: it takes no schema name or table id, so it is
		// the same for every model.
		addProperty(context, "group.tableProps", OlapBuilderGroupByDataView.AGGREGATEFUNCTION, UxFieldTypes.STRINGS_DUPLICATED,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.groupByAggregations), true, true, false, false);
		addProperty(context, "group.tableProps", OlapBuilderGroupByDataView.ISUNDERLINYTABLEKEYSORTED, UxFieldTypes.BOOLEAN, true, false, false);
	}
}
