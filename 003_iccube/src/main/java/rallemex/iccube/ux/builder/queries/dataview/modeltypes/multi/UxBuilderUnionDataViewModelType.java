/*
 * Describes the union data view, persistent id "viewUnion", on top of the multi-table base. Its
 * properties are the inherited list of source tables followed by a scheduling policy.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi;

import rallemex.iccube.builder.executor.common.OlapBuilderSchedulingPolicy;
import rallemex.iccube.builder.model.impl.view.union.OlapBuilderUnionDataView;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the {@link OlapBuilderUnionDataView} model instance
 */
public class UxBuilderUnionDataViewModelType extends UxBuilderMultiTableDataViewModelType<OlapBuilderUnionDataView> {
	protected UxBuilderUnionDataViewModelType() {
		super("viewUnion", OlapBuilderUnionDataView.class);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderUnionDataView model) {
		super.addRegularProperties(context, modelOwner, model);

		UxBabylonService babylon = context.getUxBabylonService();

		// The scheduling policy choices are the OlapBuilderSchedulingPolicy constants, built as an
		// enum field with the context's babylon service. This is the only property the union adds.
		addProperty(context, "group.tableProps", OlapBuilderUnionDataView.SCHEDULING_POLICY, UxFieldTypes.ENUM(babylon, OlapBuilderSchedulingPolicy.class), true, false, false);
	}
}
