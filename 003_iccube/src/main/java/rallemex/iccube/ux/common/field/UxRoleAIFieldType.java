/*
 * Maps a role's AI permission definition to and from the UI. A missing server definition is
 * replaced by a default one constrained by the owning server object, and the UI gets its
 * definition value. A UI value, expected to be a String, is wrapped into a new definition on the
 * way back.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIDefinition;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxRoleAIFieldType extends UxFieldType {

  UxRoleAIFieldType() {
    super(UxFieldKind.ROLE_AI);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // No stored definition yet: the UI still gets a starting value, with defaults set up from the
    // owning serverModel rather than left empty.
    if (serverValue == null) {
      final OlapRoleFlatAIDefinition definition = new OlapRoleFlatAIDefinition();
      definition.setupConstrainedDefaultValues(serverModel);
      serverValue = definition;
    }

    // Any other stored type is a programming error and fails with the runtime class named in the
    // message.
    if (serverValue instanceof OlapRoleFlatAIDefinition definition) return definition.getDefinition();
    else throw new RuntimeException("unexpected role AI definitions [" + serverValue.getClass().getName() + "]");
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {

    // The cast requires String input: a non-String value throws ClassCastException, while null is
    // passed to the constructor as it is.
    return new OlapRoleFlatAIDefinition((String) uiValue);
  }
}
