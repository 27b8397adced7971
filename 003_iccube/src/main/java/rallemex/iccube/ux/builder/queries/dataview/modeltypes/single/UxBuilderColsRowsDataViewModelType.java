/*
 * Describes the cols/rows data view, persistent id "viewColsRows", which reads one source table
 * through the single-table base. After the inherited fields it adds the column references,
 * completed from the columns of the model's source table. It then adds an inverse-selection flag,
 * the name, type and content settings of an index column, and the name of a value column.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.colsrows.OlapBuilderColsRowsDataView;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderColsRowsDataView} model instance
 */
public class UxBuilderColsRowsDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderColsRowsDataView> {
	protected UxBuilderColsRowsDataViewModelType() {
		super("viewColsRows", OlapBuilderColsRowsDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderColsRowsDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		UxBabylonService babylon = context.getUxBabylonService();
		String schemaName = context.getSchemaName();
		// This is the source table id stored in the model. Without a model it is null, and the
		// column completion is then created without a table.
		String uuid = model != null ? model.getTabularDataId() : null;

		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.COL_REFS, OlapBuilderColsRowsDataView.TABULAR_DATA, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		// The remaining fields are typed inputs with no completion. The index column type is
		// picked from the OlapBuilderInputType constants.
		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.INVERSE_SELECTION, UxFieldTypes.BOOLEAN, true, false, false);
		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.INDEX_COL_NAME, UxFieldTypes.STRING, true, false, true);
		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.INDEX_COL_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderInputType.class), true, false, false);
		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.INDEX_COL_CONTENT, UxFieldTypes.STRINGS, true, false, false);
		addProperty(context, "group.tableProps", OlapBuilderColsRowsDataView.VALUE_COL_NAME, UxFieldTypes.STRING, true, false, true);
	}
}
