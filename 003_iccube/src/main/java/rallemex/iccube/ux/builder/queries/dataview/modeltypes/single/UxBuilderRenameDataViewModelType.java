/*
 * Describes the rename data view, persistent id "viewRename", over one source table. It adds the
 * columns to rename, completed from the model's source table, and the new names as a free string
 * list.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.rename.OlapBuilderRenameDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderRenameDataView} model instance
 */
public class UxBuilderRenameDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderRenameDataView> {
	protected UxBuilderRenameDataViewModelType() {
		super("viewRename", OlapBuilderRenameDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderRenameDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		String schemaName = context.getSchemaName();
		String uuid = model != null ? model.getTabularDataId() : null;

		addProperty(context, "group.tableProps", OlapBuilderRenameDataView.COLUMNS_REFS, OlapBuilderRenameDataView.TABULAR_DATA, UxFieldTypes.STRINGS,
				UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

		// The new names are typed freely. Unlike COLUMNS_REFS, this field has no completion action
		// and no TABULAR_DATA key.
		addProperty(context, "group.tableProps", OlapBuilderRenameDataView.NEW_NAMES, UxFieldTypes.STRINGS, true, false, false);
	}
}
