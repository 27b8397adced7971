/*
 * Describes the dump data view, persistent id "viewDump", on top of the single-table base. Besides
 * the inherited fields it adds only a file name, using the FILE field type, and a column separator
 * string.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.dump.OlapBuilderDumpDataView;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderDumpDataView} model instance
 */
public class UxBuilderDumpDataViewModelType extends UxBuilderSingleTableDataViewModelType<OlapBuilderDumpDataView> {
	protected UxBuilderDumpDataViewModelType() {
		super("viewDump", OlapBuilderDumpDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderDumpDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		// This field uses the FILE field type rather than a plain STRING. Neither field in this
		// method has a completion action.
		addProperty(context, "group.tableProps", OlapBuilderDumpDataView.FILENAME, UxFieldTypes.FILE, true, false, true);
		addProperty(context, "group.tableProps", OlapBuilderDumpDataView.COLUMN_SEPARATOR, UxFieldTypes.STRING, true, false, false);
	}
}
