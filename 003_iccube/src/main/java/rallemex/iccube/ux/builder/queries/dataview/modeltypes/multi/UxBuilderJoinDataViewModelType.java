/*
 * Describes to the builder UI the editable properties of a join data view, registered under the
 * persistent id "viewJoin". addRegularProperties first lets the two-table parent add its
 * properties, then adds the join type as an enum field. For each side it adds a table-name field
 * and then column fields whose completion is scoped to the table id stored in the model. When no
 * model is given, both table ids are null and the column completions are built without a table.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi;

import rallemex.iccube.builder.model.impl.view.join.OlapBuilderJoinDataView;
import rallemex.iccube.builder.model.impl.view.join.OlapBuilderJoinType;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderJoinDataView} model instance
 */
public class UxBuilderJoinDataViewModelType extends UxBuilderTwoTableDataViewModelType<OlapBuilderJoinDataView> {
	protected UxBuilderJoinDataViewModelType() {
		super("viewJoin", OlapBuilderJoinDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderJoinDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		UxBabylonService babylon = context.getUxBabylonService();

		// The join type choices are the OlapBuilderJoinType constants, built as an enum field with
		// the context's babylon service.
		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.JOIN_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderJoinType.class), true, false, true);

		String schemaName = context.getSchemaName();

		// The left table id is picked from the table names of the context's schema. Its extra
		// actions come from UxTabularDataMetaHelper, as they do for the right table below.
		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.TABLE_LEFT_ID, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
				UxTabularDataMetaHelper.createExtraActions(context), true, true, false, true);

		// Read once and reused by all three left-side column fields below. It is null when model
		// is null.
		String leftUUUID = model != null ? model.getTableLeftId() : null;

		// The join column completion lists the columns of the table whose id is leftUUUID, the id
		// held in the model when these properties are built.
		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.LEFT_JOIN_COLUMNS_REFS, OlapBuilderJoinDataView.TABLE_LEFT_ID, UxFieldTypes.STRINGS, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, leftUUUID), true, true, false, true);

		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.TABLE_RIGHT_ID, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
				UxTabularDataMetaHelper.createExtraActions(context), true, true, false, true);

		String rightUUUID = model != null ? model.getTableRightId() : null;

		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.RIGHT_JOIN_COLUMNS_REFS, OlapBuilderJoinDataView.TABLE_RIGHT_ID, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, rightUUUID), true, true, false, true);

		// This is the join's only boolean field, and it has no completion action.
		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.RIGHT_TABLE_AS_ARRAY, UxFieldTypes.BOOLEAN, true, false, false);

		// INCLUDED_RIGHT_COLUMNS and both IGNORE lists reuse the same side's table id for
		// completion. Their arguments differ from the join column fields only in the last flag,
		// which is false here and true there.
		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.INCLUDED_RIGHT_COLUMNS, OlapBuilderJoinDataView.TABLE_RIGHT_ID, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, rightUUUID), true, true, false, false);

		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.IGNORE_LEFT_COLUMNS, OlapBuilderJoinDataView.TABLE_LEFT_ID, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, leftUUUID), true, true, false, false);

		addProperty(context, "group.tableProps", OlapBuilderJoinDataView.IGNORE_RIGHT_COLUMNS, OlapBuilderJoinDataView.TABLE_RIGHT_ID, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, rightUUUID), true, true, false, false);
	}
}
