/*
 * Converts a role's application permissions between the server definition and the UI UxAppPerms
 * structure, using UxAppPermsHelper for both directions. A role with no stored definition is shown
 * as a definition in which all permissions are disabled. UI input is bound to UxAppPerms through a
 * Gson JSON round trip before it is turned back into a definition. Any other stored type fails
 * with a runtime error.
 */
package rallemex.iccube.ux.common.field;

import com.google.gson.Gson;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.admin.queries.roles.apps.UxAppPerms;
import rallemex.iccube.ux.admin.queries.roles.apps.UxAppPermsHelper;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxRoleApplicationsFieldType extends UxFieldType {

  UxRoleApplicationsFieldType() {
    super(UxFieldKind.ROLE_APPLICATIONS);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    if (serverValue == null) {
      // Defaulting to a definition with every permission disabled keeps the UI editable when
      // nothing is stored, while granting no access by default.
      serverValue = new OlapRoleApplicationsDefinition(OlapRoleApplicationsDefinition.createAllPermissionsAsDisabled());
    }

    if (serverValue instanceof OlapRoleApplicationsDefinition definition) {
      // The context is passed to the helper here but not in the reverse direction.
      final UxAppPerms perms = UxAppPermsHelper.toUxAppPerms(context, definition);
      return perms;
    } else throw new RuntimeException("unexpected role applications definitions [" + serverValue.getClass().getName() + "]");
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {

    // Uses the shared UI Gson configuration so field naming matches the JSON the UI exchanges.
    final Gson gson = UxJsonUtils.gson().create();
    // Serialising and parsing again turns whatever structure the UI sent, such as nested maps,
    // into a typed UxAppPerms. A null uiValue becomes "null" and parses to a null perms object.
    final String json = gson.toJson(uiValue);
    final UxAppPerms perms = gson.fromJson(json, UxAppPerms.class);

    // The helper alone decides how UI permissions map back to a definition, including the null
    // perms case.
    final OlapRoleApplicationsDefinition definition = UxAppPermsHelper.toDefinition(perms);
    return definition;
  }
}
