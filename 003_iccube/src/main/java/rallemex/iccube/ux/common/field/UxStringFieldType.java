/*
 * Converts plain string fields and also string fields whose server property holds a data column
 * reference. Column references are shown to the UI by name and rebuilt from text on the way back.
 * Other values pass through unchanged in both directions.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxStringFieldType extends UxFieldType {

  UxStringFieldType() {
    super(UxFieldKind.STRING);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {

    if (serverValue == null) return null;

    // A stored column reference is flattened to its name, so the UI only ever edits text for it.
    if (serverValue instanceof OlapBuilderDataColumnRef o) return o.getName();
    // Any other value, including non-String objects, is returned as is.
    return serverValue;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    if (uiValue == null) return uiValue;

    // The target type comes from the server property declaration, not from the UI value itself.
    final CdProperty serverProperty = property.getServerProperty();
    final Class<?> type = serverProperty.getType();
    // This is an exact class match, so a property declared as a subclass of
    // OlapBuilderDataColumnRef keeps the raw UI value.
    if (OlapBuilderDataColumnRef.class == type) {

      // Blank text such as "" or "  " clears the reference to null instead of creating one with an
      // empty name.
      if (CdStringUtils.isNullOrBlank(uiValue.toString())) return null;

      // Text such as "amount" becomes a new reference built from that text, and toString lets a
      // non-String UI value be used too.
      return new OlapBuilderDataColumnRef(uiValue.toString());
    }

    return uiValue;
  }

}
