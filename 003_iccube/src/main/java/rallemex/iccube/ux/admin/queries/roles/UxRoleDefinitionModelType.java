/*
 * Describes the fields of a role definition as shown in the console editor, under the type id
 * "roleDefinition" and bound to OlapRoleDefinition. Properties are split into general,
 * applications, schemas, dashboards, docs and AI groups.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxRoleDefinitionModelType extends UxModelType<OlapRoleDefinition> {

    private static final String GROUP_GENERAL = "group.roleGeneral";
    private static final String GROUP_APPS = "group.roleApps";
    private static final String GROUP_SCHEMAS = "group.roleSchemas";
    private static final String GROUP_AI = "group.roleAI";
    private static final String GROUP_DASHBOARDS = "group.roleDashboards";
    private static final String GROUP_DOCS = "group.roleDocs";

    protected UxRoleDefinitionModelType() {
        super("roleDefinition", OlapRoleDefinition.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapRoleDefinition model) {
        // UUID is the only property flagged false, true, true; every other property starts with
        // true, false. Of those, only DESCRIPTION and FULL_CONTROL end with false, and the rest
        // end with true.
        addProperty(context, GROUP_GENERAL, OlapRoleDefinition.UUID, UxFieldTypes.STRING, false, true, true);
        addProperty(context, GROUP_GENERAL, OlapRoleDefinition.NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_GENERAL, OlapRoleDefinition.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_GENERAL, OlapRoleDefinition.FULL_CONTROL, UxFieldTypes.BOOLEAN, true, false, false);

        // Applications, schemas, dashboards, docs and AI each use a dedicated role field type
        // rather than a plain string or boolean.
        addProperty(context, GROUP_APPS, OlapRoleDefinition.APPLICATIONS, UxFieldTypes.ROLE_APPLICATIONS, true, false, true);
        addProperty(context, GROUP_SCHEMAS, OlapRoleDefinition.SCHEMAS, UxFieldTypes.ROLE_SCHEMAS, true, false, true);
        addProperty(context, GROUP_DASHBOARDS, OlapRoleDefinition.DASHBOARDS, UxFieldTypes.ROLE_DASHBOARDS, true, false, true);
        addProperty(context, GROUP_DOCS, OlapRoleDefinition.DOCS, UxFieldTypes.ROLE_DOCS, true, false, true);
        addProperty(context, GROUP_AI, OlapRoleDefinition.AI, UxFieldTypes.ROLE_AI, true, false, true);
    }
}
