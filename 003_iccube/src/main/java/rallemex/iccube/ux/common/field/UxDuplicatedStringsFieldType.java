/*
 * Converts string-list properties whose items may repeat. When the server property's collection
 * element type is OlapBuilderDataColumnRef or a subtype, values are converted between
 * column-reference lists and UI string lists through toUX/fromUX. Otherwise they pass unchanged.
 * Null maps to null in both directions.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.property.CdProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class UxDuplicatedStringsFieldType extends UxFieldType {

    UxDuplicatedStringsFieldType() {
        super(UxFieldKind.STRINGS_DUPLICATED);
    }

    @Override
    public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
        if (serverValue == null) {
            return null;
        }
        CdProperty serverProperty = property.getServerProperty();
        Class<?> type = serverProperty.getCollectionType();
        // A null collection type means no element type is known, so the value is returned
        // unconverted.
        if (type != null && OlapBuilderDataColumnRef.class.isAssignableFrom(type)) {
            // Unchecked cast: the server value is assumed to be a list of column references.
            return OlapBuilderDataColumnRef.toUX((List<OlapBuilderDataColumnRef>) serverValue);
        }
        return serverValue;
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        if (uiValue == null) {
            return null;
        }
        CdProperty serverProperty = property.getServerProperty();
        Class<?> type = serverProperty.getCollectionType();
        if (type != null && OlapBuilderDataColumnRef.class.isAssignableFrom(type)) {
            // Unchecked cast: the UI value is assumed to be a list of strings, one column name
            // each.
            return OlapBuilderDataColumnRef.fromUX((List<String>) uiValue);
        }
        return uiValue;
    }

}
