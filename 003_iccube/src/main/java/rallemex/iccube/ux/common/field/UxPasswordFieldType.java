/*
 * Handles password fields. Toward the UI, the value is passed to the base conversion unchanged.
 * Toward the server, any UI value is normalised into a fresh CdPassword with empty parts turned
 * into null.
 */
package rallemex.iccube.ux.common.field;

import com.google.gson.Gson;

import rallemex.common.security.CdPassword;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

class UxPasswordFieldType extends UxFieldType {

  UxPasswordFieldType() {
    super(UxFieldKind.PASSWORD);
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // Delegates with identical arguments, so password values reach the UI exactly as the base
    // conversion would present them.
    return super.convertToUiModelValue(context, lock, parentServerModel, serverModel, property, serverValue);
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    // Serialising and then parsing again lets a loosely typed UI value, such as a parsed JSON map,
    // bind to the typed CdPassword fields.
    final Gson gson = UxJsonUtils.gson().create();
    final String json = gson.toJson(uiValue);
    // For a null uiValue, Gson writes "null" and parses it back to null, so the next lines see a
    // null password.
    final CdPassword password = gson.fromJson(json, CdPassword.class);
    // Only empty strings are dropped; a blank " " is not empty and is kept as the clear part.
    final String clear = password == null || password.clear == null || password.clear.isEmpty() ? null : password.clear;
    final String encrypted = password == null || password.encrypted == null || password.encrypted.isEmpty() ? null : password.encrypted;
    // Always returns a new object, even for null input, where the result is new CdPassword(null,
    // null) and never a null field value.
    return new CdPassword(clear, encrypted);
  }
}
