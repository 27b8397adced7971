/*
 * Builds the data source type picker as a single TYPE property whose values are grouped
 * enumerations. Groups come from the builder meta info in their given order. Each group's id and
 * description key are translated, and its types are translated, given help text and an optional
 * image URL, and sorted by caption. The property is rebuilt from the meta info each time
 * doSetupProperties runs.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes;

import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceType;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeForm;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeGroup;
import rallemex.iccube.builder.ux.meta.datasource.UxImage;
import rallemex.iccube.ux.builder.queries.image.UxImageQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.common.type.UxEnumValueGroup;
import rallemex.iccube.ux.common.type.UxImageRef;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.version.OlapVersion;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataSourceTypeFormModelType extends UxModelType<UxBuilderDataSourceTypeForm> {

    protected UxBuilderDataSourceTypeFormModelType() {
        super("dataSourceTypeForm", UxBuilderDataSourceTypeForm.class);
    }

    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable UxBuilderDataSourceTypeForm model) {
        final List<UxEnumValueGroup> groups = setupGroups(context);
        addProperty(context, UxBuilderDataSourceTypeForm.TYPE, UxFieldTypes.GROUPED_ENUMERABLE(groups), true, false, true);
    }

    /**
     * Turns one data source type into an enum value. The id is kept as the value, and the caption
     * and help text are looked up by that id.
     */
    private UxEnumValue setupType(final UxQueryContext context, final UxBuilderDataSourceType type) {
        final UxBabylonService babylon = context.getUxBabylonService();
        final String id = type.getId();
        final String caption = babylon.translate(id);
        final UxHelpText description = babylon.translateModelPropertyDescription(id);

        final UxImage image = type.getImage();
        final UxImageRef imageRef;
        // A type without an image gets a null image reference rather than a URL.
        if (image != null) {
            final String clazz = image.getClazz().getName();
            final String resource = image.getResource();
            // The running product version string is passed as the revision, so the image URL built
            // from class name, resource and revision carries that version.
            final String revision = OlapVersion.get().asString();
            final UxUrl imageURL = UxImageQueryMeta.Image.createQueryUrl(clazz, resource, revision);
            imageRef = new UxImageRef(imageURL.toUrl());
        } else {
            imageRef = null;
        }
        return new UxEnumValue(id, caption, description, imageRef);
    }

    private UxEnumValueGroup setupGroup(final UxQueryContext context, final UxBuilderDataSourceTypeGroup group) {
        final UxBabylonService babylon = context.getUxBabylonService();
        final String id = group.getId().name();
        final String caption = babylon.translate(id);
        // The description key is the group id plus ".description".
        final String description = babylon.translate(id + ".description");
        final List<UxEnumValue> uiTypes = new ArrayList<>();
        for (final UxBuilderDataSourceType type : group.getTypes()) {
            uiTypes.add(setupType(context, type));
        }
        // The sort ignores case, so the captions "alpha" and "Beta" sort as alpha, Beta; a
        // case-sensitive sort would put Beta first.
        uiTypes.sort((o1, o2) -> o1.getCaption().compareToIgnoreCase(o2.getCaption()));
        return new UxEnumValueGroup(id, caption, description, true, uiTypes);
    }

    private List<UxEnumValueGroup> setupGroups(final UxQueryContext context) {
        final UxBuilderMetaInfo meta = context.getBuilderMetaInfo();
        final List<UxEnumValueGroup> uiGroups = new ArrayList<>();
        // Group order follows meta.getDataSourceTypeGroups exactly; only the types inside each
        // group are sorted.
        for (final UxBuilderDataSourceTypeGroup group : meta.getDataSourceTypeGroups()) {
            uiGroups.add(setupGroup(context, group));
        }
        return uiGroups;
    }
}
