/*
 * Groups enum values under an id and caption, with an optional description and a valuesWithImages
 * flag. Every field is stored exactly as passed to the constructor, and the values list is kept by
 * reference.
 */
package rallemex.iccube.ux.common.type;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxEnumValueGroup implements UxSerializable {
    private final String id;
    private final String caption;
    private final @Nullable String description;
    private final boolean valuesWithImages;

    private final List<UxEnumValue> values;

    public UxEnumValueGroup(
            String id
            , String caption
            , @Nullable String description
            , boolean valuesWithImages
            , List<UxEnumValue> values) {
        this.id = id;
        this.caption = caption;
        this.description = description;
        this.valuesWithImages = valuesWithImages;
        this.values = values;
    }

}
