/*
 * Converts directory properties: a server File goes to the UI as its path string. A UI string
 * becomes a File only when the server property type is exactly File. Null stays null, and other
 * values pass through unchanged.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class UxDirectoryFieldType extends UxFieldType {

    UxDirectoryFieldType() {
        super(UxFieldKind.DIRECTORY);
    }

    @Override
    public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
        if (serverValue instanceof File val) {
            return val.getPath();
        }
        return serverValue;
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        if (uiValue == null) {
            return null;
        }
        Class<?> type = property.getServerType();
        // This is an exact class comparison, so a property declared as a File subclass keeps the
        // raw value.
        if (File.class == type) {
            // Assumes the UI sends a string; any other type throws ClassCastException.
            return new File((String) uiValue);
        }
        return uiValue;
    }

}
