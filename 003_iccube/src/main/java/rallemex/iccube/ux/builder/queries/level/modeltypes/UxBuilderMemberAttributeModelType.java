/*
 * Describes the properties of a member attribute: its name, a source column, ordering settings and
 * a fallback name. Column completion uses the schema and the dimension table UUID from the query
 * context, not from the owner. Every field after the name goes in a null group. Owner and model
 * are never read.
 */
package rallemex.iccube.ux.builder.queries.level.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderAttribute;
import rallemex.iccube.enums.OlapAttributeOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMemberAttributeModelType extends UxModelType<OlapBuilderAttribute> {

    protected UxBuilderMemberAttributeModelType() {
        super("memberAttribute", OlapBuilderAttribute.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context,
                                     @Nullable Object modelOwner,
                                     @Nullable OlapBuilderAttribute model) {
        // NAME uses the overload without a group argument. Its flags true, false, true match those
        // of the level description fields.
        addProperty(context, OlapBuilderAttribute.NAME, UxFieldTypes.STRING, true, false, true);

        String schemaName = context.getSchemaName();
        // The table id comes from the context, so attributes get completion even though owner and
        // model are ignored here.
        String uuid = context.getDimensionTableUUID();
        // Passing null as the group keeps COLUMN ungrouped, like the remaining fields.
        addProperty(context, null, OlapBuilderAttribute.COLUMN, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);

        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context, null, OlapBuilderAttribute.ORDER_KIND, UxFieldTypes.ENUM(babylon, OlapMemberOrderKind.class), true, false, false);
        // ORDER_BY_TYPE uses OlapAttributeOrderByType, a different enum from the one used for
        // level ordering.
        addProperty(context, null, OlapBuilderAttribute.ORDER_BY_TYPE, UxFieldTypes.ENUM(babylon, OlapAttributeOrderByType.class), true, false, true);
        addProperty(context, null, OlapBuilderAttribute.NAME_IF_NULL, UxFieldTypes.STRING, true, false, false);
    }
}
