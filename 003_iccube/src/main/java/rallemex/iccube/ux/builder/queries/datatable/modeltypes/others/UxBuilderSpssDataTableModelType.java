/*
 * Declares the model type for SPSS data tables under the key dataTableSpss, bound to
 * OlapBuilderSpssTable; its properties are exactly those the abstract data table model type adds.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.others;

import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSpssDataTableModelType extends UxBuilderAbstractDataTableModelType<OlapBuilderSpssTable> {

    protected UxBuilderSpssDataTableModelType() {
        super("dataTableSpss", OlapBuilderSpssTable.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context,
                                        @Nullable Object modelOwner, @Nullable OlapBuilderSpssTable model) {
        // No SPSS-specific property is added after the inherited ones.
        super.addRegularProperties(context, modelOwner, model);

    }
}
