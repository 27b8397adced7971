/*
 * Builds the single TYPE property of the data view type wizard as a grouped enumeration.
 * setupGroups walks the data view type groups from the builder meta info, setupGroup translates
 * each group and its types, and setupType turns one type into an enum value. Captions,
 * descriptions and ordering all come from the context's babylon service. The model argument is not
 * read.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes;

import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewType;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewTypeGroup;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderDataViewTypeForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.common.type.UxEnumValueGroup;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Wizard model for choosing a data view type.
 */
public class UxBuilderDataViewTypeFormModelType extends UxModelType<UxBuilderDataViewTypeForm> {
    protected UxBuilderDataViewTypeFormModelType() {
        super("dataViewTypeForm", UxBuilderDataViewTypeForm.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner,
            @Nullable UxBuilderDataViewTypeForm model) {
        List<UxEnumValueGroup> groups = setupGroups(context);
        // The groups list is rebuilt on every setup call from the current meta info.
        addProperty(context, UxBuilderDataViewTypeForm.TYPE, UxFieldTypes.GROUPED_ENUMERABLE(groups), true, false, true);
    }

    public static UxEnumValue setupType(UxQueryContext context, UxBuilderDataViewType type) {
        UxBabylonService babylon = context.getUxBabylonService();

        // The tag is keyed by simple class name. A type whose simple class name is Foo yields the
        // tag viewType.Foo, which is used for the caption, the description and the order.
        String id = type.getSimpleClassName();
        String tag = "viewType." + id;
        String value = id;
        String caption = babylon.translate(tag);
        UxHelpText description = babylon.translateModelPropertyDescription(tag);
        Integer order = babylon.getOrder(tag);
        // Each type needs an order in the babylon service. A missing one aborts the whole wizard
        // setup with a RuntimeException that names the tag.
        if (order == null) {
            throw new RuntimeException("view missing order [" + tag + "]");
        }
        return new UxEnumValue(value, caption, description, false, order);
    }

    private UxEnumValueGroup setupGroup(UxQueryContext context, UxBuilderDataViewTypeGroup group) {
        UxBabylonService babylon = context.getUxBabylonService();

        // The group id is the enum constant name. It is used as the caption key and, with a
        // .description suffix, as the description key.
        String id = group.getId().name();
        String caption = babylon.translate(id);
        String description = babylon.translate(id + ".description");
        List<UxEnumValue> uiTypes = new ArrayList<>();
        for (UxBuilderDataViewType type : group.getTypes()) {
            uiTypes.add(setupType(context, type));
        }
        // Types are sorted by ascending order, so orders 30, 10, 20 come out as 10, 20, 30. Groups
        // keep the order given by the meta info.
        uiTypes.sort(Comparator.comparingInt(UxEnumValue::getOrder));

        return new UxEnumValueGroup(id, caption, description, false, uiTypes);
    }

    private List<UxEnumValueGroup> setupGroups(UxQueryContext context) {
        UxBuilderMetaInfo meta = context.getBuilderMetaInfo();

        List<UxEnumValueGroup> uiGroups = new ArrayList<>();
        for (UxBuilderDataViewTypeGroup group : meta.getDataViewTypeGroups()) {
            uiGroups.add(setupGroup(context, group));
        }

        return uiGroups;
    }
}
