/*
 * Describes a member property as two fields: a name, and a column with column-name completion
 * drawn from the context's schema and dimension table UUID. Owner and model are not used.
 */
package rallemex.iccube.ux.builder.queries.level.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMemberPropertyModelType extends UxModelType<OlapBuilderProperty> {

    protected UxBuilderMemberPropertyModelType() {
        super("memberProperty", OlapBuilderProperty.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context,
                                     @Nullable Object modelOwner,
                                     @Nullable OlapBuilderProperty model) {
        addProperty(context, OlapBuilderProperty.NAME, UxFieldTypes.STRING, true, false, true);

        String schemaName = context.getSchemaName();
        // As for attributes, the table comes from the context, so completion does not depend on
        // the owner.
        String uuid = context.getDimensionTableUUID();
        addProperty(context, null, OlapBuilderProperty.COLUMN, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);
    }
}
