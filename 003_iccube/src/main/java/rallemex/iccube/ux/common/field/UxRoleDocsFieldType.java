/*
 * Maps a role's docs permission definition between the server object and the UI value. A missing
 * definition is replaced by a default set up from the owning server object. UI text comes back as
 * a new definition, and an unexpected stored type raises an error naming its class.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsDefinition;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxRoleDocsFieldType extends UxFieldType {

  UxRoleDocsFieldType() {
    super(UxFieldKind.ROLE_DOCS);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // A default is created so that roles without stored docs permissions still present an editable
    // starting value.
    if (serverValue == null) {
      final OlapRoleFlatDocsDefinition definition = new OlapRoleFlatDocsDefinition();
      definition.setupConstrainedDefaultValues(serverModel);
      serverValue = definition;
    }

    // The UI receives only the inner definition value, so a round trip goes through the String
    // constructor below.
    if (serverValue instanceof OlapRoleFlatDocsDefinition definition) return definition.getDefinition();
    else throw new RuntimeException("unexpected role docs definitions [" + serverValue.getClass().getName() + "]");
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {

    // The cast means only String or null UI values are accepted; anything else throws
    // ClassCastException.
    return new OlapRoleFlatDocsDefinition((String) uiValue);
  }
}
