/*
 * Shared base for data views that read from a list of tables. After the parent's properties, it
 * adds one TABULAR_DATA field holding several table names, completed from the tables of the
 * context's schema. Subclasses such as the union type call this first and then append their own
 * fields.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi;

import rallemex.iccube.builder.model.impl.view.common.OlapBuilderMultiTableDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderAbstractDataViewModelType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderMultiTableDataView} model instance
 */
public abstract class UxBuilderMultiTableDataViewModelType<DV extends OlapBuilderMultiTableDataView> extends UxBuilderAbstractDataViewModelType<DV> {
	protected UxBuilderMultiTableDataViewModelType(String persistentId, Class<DV> serverModelClass) {
		super(persistentId, serverModelClass);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
		super.addRegularProperties(context, modelOwner, model);

		String schemaName = context.getSchemaName();

		// The STRINGS type lets one field carry the whole list of source tables. It uses the same
		// table-name completion and helper extra actions as the join type's single-table fields.
		addProperty(context, "group.tableProps", OlapBuilderMultiTableDataView.TABULAR_DATA, UxFieldTypes.STRINGS, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
				UxTabularDataMetaHelper.createExtraActions(context), true, true, false, true);
	}
}
