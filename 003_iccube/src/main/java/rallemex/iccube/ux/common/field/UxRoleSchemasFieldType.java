/*
 * Maps a role's schema permission definition to and from the UI. When nothing is stored, the UI is
 * shown a fixed default template text wrapped in a definition. UI text is wrapped into a new
 * definition on the way back, and any other stored type fails with its class name.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.authorizationx.flat.definition.schemas.OlapRoleFlatSchemasDefinition;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxRoleSchemasFieldType extends UxFieldType {

  UxRoleSchemasFieldType() {
    super(UxFieldKind.ROLE_SCHEMAS);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // Unlike the other role fields, this default is a fixed template string and does not depend on
    // the owning serverModel.
    if (serverValue == null) {
      serverValue = new OlapRoleFlatSchemasDefinition("-- --------------------------------------------------------------------------------------------- \n-- Please refer to the following page for more details: \n--   https://docs.example/?topic=server.user_guide.security.schema_permissions \n-- --------------------------------------------------------------------------------------------- \n \n-schemas \n \n");
    }

    // The UI receives the definition's value, so for a new role it is exactly the template text
    // set above.
    if (serverValue instanceof OlapRoleFlatSchemasDefinition definition) return definition.getDefinition();
    else throw new RuntimeException("unexpected role schemas definitions [" + serverValue.getClass().getName() + "]");
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {

    // Expects String input; a non-String value fails the cast, and null is handed to the
    // constructor as it is.
    return new OlapRoleFlatSchemasDefinition((String) uiValue);
  }
}
