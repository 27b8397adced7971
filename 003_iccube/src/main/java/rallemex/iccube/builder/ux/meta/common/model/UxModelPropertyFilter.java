package rallemex.iccube.builder.ux.meta.common.model;

import rallemex.common.property.CdProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The properties of a model a wizard step shows (by name; all of them when none is listed) and
 * whether the UI groups them.
 */
public class UxModelPropertyFilter {

    private final List<String> properties;

    private final boolean groups;

    public UxModelPropertyFilter(List<String> properties, boolean groups) {
        this.properties = new ArrayList<>(properties);
        this.groups = groups;
    }

    public static UxModelPropertyFilter of(CdProperty... properties) {
        final List<String> names = new ArrayList<>();
        for (CdProperty property : properties) {
            names.add(property.getName());
        }
        return new UxModelPropertyFilter(names, false);
    }

    public boolean isAcceptingProperty(CdProperty property) {
        return properties.isEmpty() || properties.contains(property.getName());
    }

    public boolean useGroups() {
        return groups;
    }

    public List<String> getProperties() {
        return new ArrayList<>(properties);
    }

    /**
     * The filter as sent back by the UI (its JSON form), null when none.
     */
    @Nullable
    public static UxModelPropertyFilter fromJson(@Nullable Object json) {
        if (!(json instanceof Map<?, ?> map)) {
            return null;
        }
        final List<String> names = new ArrayList<>();
        if (map.get("properties") instanceof List<?> list) {
            for (Object name : list) {
                names.add(String.valueOf(name));
            }
        }
        final Object groups = map.get("groups");
        return new UxModelPropertyFilter(names, groups instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(groups)));
    }
}
