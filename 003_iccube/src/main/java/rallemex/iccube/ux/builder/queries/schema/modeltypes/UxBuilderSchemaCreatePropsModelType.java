/*
 * Describes the property set used when creating a schema, registered under the key
 * "schemaDefinitionCreateProps" and bound to UxBuilderSchemaCreateProps; doSetupProperties
 * registers three string properties, name, description and group.
 */
package rallemex.iccube.ux.builder.queries.schema.modeltypes;

import rallemex.iccube.ux.builder.model.UxBuilderSchemaCreateProps;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaCreatePropsModelType extends UxModelType {
    protected UxBuilderSchemaCreatePropsModelType() {
        super("schemaDefinitionCreateProps", UxBuilderSchemaCreateProps.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, Object modelOwner, @Nullable Object model) {
        // Name and group pass true as the last flag and description passes false, so description
        // is the one property set apart from the other two here.
        addProperty(context, UxBuilderSchemaCreateProps.NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, UxBuilderSchemaCreateProps.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
        addProperty(context, UxBuilderSchemaCreateProps.GROUP, UxFieldTypes.STRING, true, false, true);
    }
}
