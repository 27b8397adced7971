/*
 * Describes how an OlapTenantDefinition is shown as a UX model named tenantDefinition, exposing
 * its UUID, name and directory as string properties.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxTenantDefinitionModelType extends UxModelType<OlapTenantDefinition> {

    /**
     * Creates the tenant definition model type.
     */
    protected UxTenantDefinitionModelType() {
        super("tenantDefinition", OlapTenantDefinition.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapTenantDefinition model) {
        // The three flags go straight to addProperty. uuid uses false, true, true and name uses
        // true, false, true; directory matches name except for the last flag.
        addProperty(context, OlapTenantDefinition.UUID, UxFieldTypes.STRING, false, true, true);
        addProperty(context, OlapTenantDefinition.NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, OlapTenantDefinition.DIRECTORY, UxFieldTypes.STRING, true, false, false);
    }
}
