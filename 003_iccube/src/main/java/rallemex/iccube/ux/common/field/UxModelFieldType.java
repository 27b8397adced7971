/*
 * Converts a single nested model field in both directions by delegating to the query context.
 * Server objects become UxModel instances for the UI, and UI JSON is parsed into a UxModel and
 * turned back into a server object. Null passes through unchanged both ways.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxModelFieldTypeValue;

import org.jetbrains.annotations.Nullable;

class UxModelFieldType extends UxFieldType {
  /**
   * Held from construction; neither conversion below reads it.
   */
  private final UxModelFieldTypeValue[] values;

  UxModelFieldType(UxModelFieldTypeValue[] values) {
    super(UxFieldKind.MODEL);

    this.values = values;
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // A missing nested object gives a missing UI model instead of reaching the context.
    if (serverValue == null) return null;

    // Delegates the whole nested conversion to the context, passing only the fixed first argument
    // and the value itself.
    final UxModel uiModel = context.convertToUxModel(-1, serverValue);
    return uiModel;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    if (uiValue == null) return null;

    // The UI value must parse as a model; a null result means its shape did not match.
    final UxModel uiModel = UxModel.fromJson(uiValue);
    // Fails loudly rather than storing a partial or null nested object for a non-null input.
    if (uiModel == null) throw new RuntimeException("model field [" + property.getName() + "] type mismatch : " + uiValue);

    final Object serverValue = context.convertToServerModel(uiModel);
    return serverValue;
  }
}
