/*
 * Filter type of ENUM kind that also carries the allowed values; create derives them from an enum
 * class through UxEnumValue.createSortedValues and the given babylon service.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxEnumFilterType extends UxFilterType {
    private final UxEnumValue[] values;

    public UxEnumFilterType(UxEnumValue[] values) {
        super(UxFilterKind.ENUM);

        this.values = values;
    }

    public static UxEnumFilterType create(UxBabylonService babylon, Class<?> enumType) {
        UxEnumValue[] values = UxEnumValue.createSortedValues(babylon,enumType);
        return new UxEnumFilterType(values);
    }
}
