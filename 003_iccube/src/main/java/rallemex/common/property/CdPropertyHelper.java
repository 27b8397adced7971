package rallemex.common.property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CdPropertyHelper {

    private CdPropertyHelper() {
    }

    /**
     * The properties declared (as static CdProperty fields) by the class and its super classes,
     * those of the super classes first.
     */
    public static List<CdProperty> getAllDeclaredPropertiesAsList(Class<?> clazz) {
        final List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        final List<CdProperty> properties = new ArrayList<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !CdProperty.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    final CdProperty property = (CdProperty) field.get(null);
                    if (property != null && !properties.contains(property)) {
                        properties.add(property);
                    }
                }
                catch (IllegalAccessException | RuntimeException ex) {
                    throw new IllegalStateException("could not read the property " + field, ex);
                }
            }
        }
        return properties;
    }
}
