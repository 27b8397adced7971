/*
 * Shared base for data views built on a left and a right table, such as the join type. It adds no
 * properties of its own: addRegularProperties only forwards to the abstract parent, so each
 * subclass declares its table fields itself.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi;

import rallemex.iccube.builder.model.impl.view.common.OlapBuilderTwoTableDataView;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderAbstractDataViewModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderTwoTableDataView} model instance
 */
public abstract class UxBuilderTwoTableDataViewModelType<DV extends OlapBuilderTwoTableDataView> extends UxBuilderAbstractDataViewModelType<DV> {
	protected UxBuilderTwoTableDataViewModelType(String persistentId, Class<DV> serverModelClass) {
		super(persistentId, serverModelClass);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
		super.addRegularProperties(context, modelOwner, model);
	}
}
