/*
 * Describes the parent-child sort data view, persistent id "viewParentChildSort", over one source
 * table. In the table group it adds the child and parent column references, each a single column
 * name completed from the model's source table. In the advanced group it adds an order-kind flag
 * and a missing-parent-id string.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.parentchildsort.sort.OlapBuilderParentChildSortDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderParentChildSortDataView} model instance
 */
public class UxBuilderParentChildSortDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderParentChildSortDataView> {
	protected UxBuilderParentChildSortDataViewModelType() {
		super("viewParentChildSort", OlapBuilderParentChildSortDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderParentChildSortDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		String schemaName = context.getSchemaName();
		// Shared by both column fields. It is null when model is null.
		String uuid = model != null ? model.getTabularDataId() : null;

		addProperty(context, "group.tableProps", OlapBuilderParentChildSortDataView.CHILD_COL_REF, OlapBuilderParentChildSortDataView.TABULAR_DATA, UxFieldTypes.STRING,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		addProperty(context, "group.tableProps", OlapBuilderParentChildSortDataView.PARENT_COL_REF, OlapBuilderParentChildSortDataView.TABULAR_DATA, UxFieldTypes.STRING,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		// Both of these fields go to "group.tableAdvanced" instead of the "group.tableProps" used
		// by every other field in these types. Neither has completion.
		addProperty(context, "group.tableAdvanced", OlapBuilderParentChildSortDataView.ORDER_KIND, UxFieldTypes.BOOLEAN, true, false, false);
		addProperty(context, "group.tableAdvanced", OlapBuilderParentChildSortDataView.MISSING_PARENT_ID, UxFieldTypes.STRING, true, false, false);
	}
}
