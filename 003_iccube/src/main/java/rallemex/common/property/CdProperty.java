package rallemex.common.property;

import rallemex.common.utils.CdEnumerableForUi;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a property of a bean class (by name) and reads/writes it on instances: through the
 * field (Access.FIELD) or through the getter/setter when the class has them (Access.PROPERTY). Also
 * carries how the property is edited in the UI.
 */
public abstract class CdProperty<T> implements Serializable {
    private static final long serialVersionUID = -4712542213409963187L;

    public enum Access {
        /**
         * The field of that name (in the class or a super class).
         */
        FIELD,
        /**
         * The getter/setter of that name when present, else the field.
         */
        PROPERTY
    }

    private final Class<T> beanClass;

    private final String name;

    private final Access access;

    /**
     * The prototypes of the elements of a list property (the UI creates the new elements from
     * them); empty if none.
     */
    private final List<?> prototypes;

    @Nullable
    private transient Field field;

    @Nullable
    private transient Method getter;

    @Nullable
    private transient Method setter;

    private transient boolean resolved;

    protected CdProperty(Class<T> beanClass, String name, Access access) {
        this(beanClass, name, access, Collections.emptyList());
    }

    protected CdProperty(Class<T> beanClass, String name, Access access, List<?> prototypes) {
        this.beanClass = beanClass;
        this.name = name;
        this.access = access;
        this.prototypes = prototypes;
    }

    public Class<T> getBeanClass() {
        return beanClass;
    }

    public String getName() {
        return name;
    }

    public Access getAccess() {
        return access;
    }

    public abstract boolean isReadOnly();

    /**
     * The name whose description is shown for the property.
     */
    public String getNameForDescription() {
        return name;
    }

    /**
     * The group of the property in the UI; null for the default group.
     */
    @Nullable
    public String getGroupName() {
        return null;
    }

    /**
     * The property this one depends on (shown according to its value); null if none.
     */
    @Nullable
    public CdProperty dependsOn() {
        return null;
    }

    public boolean isEditableUi() {
        return !isReadOnly();
    }

    public boolean isVisibleInUi() {
        return true;
    }

    public boolean isReadOnlyInUi() {
        return isReadOnly();
    }

    public boolean isMandatoryInUI() {
        return false;
    }

    public boolean isForPartitioning() {
        return false;
    }

    public boolean isForIncrLoad() {
        return false;
    }

    /**
     * The type of the value.
     */
    public Class<?> getType() {
        resolve();
        if (getter != null) {
            return getter.getReturnType();
        }
        return Objects.requireNonNull(field).getType();
    }

    /**
     * The type choosing the editor of the property in the UI.
     */
    public Class<?> getTypeForDefaultEditor() {
        return getType();
    }

    /**
     * The element type of a collection property (e.g. String for a List of String); null when not
     * known.
     */
    @Nullable
    public Class<?> getCollectionType() {
        resolve();
        final Type type = getter != null ? getter.getGenericReturnType() : Objects.requireNonNull(field).getGenericType();
        if (type instanceof ParameterizedType parameterized) {
            final Type[] args = parameterized.getActualTypeArguments();
            if (args.length == 1) {
                if (args[0] instanceof Class<?> c) {
                    return c;
                }
                if (args[0] instanceof ParameterizedType p && p.getRawType() instanceof Class<?> c) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The prototypes of the elements the UI can create for the model.
     */
    @SuppressWarnings("unchecked")
    public List<Object> getAllPrototypes(@Nullable Object model) {
        return (List<Object>) prototypes;
    }

    /**
     * The values the UI proposes for an enumerable property: the constants of an enum type (their
     * values for CdEnumerableForUi ones).
     */
    public List<String> getPossibleValues(@Nullable Object modelOwner, @Nullable Object model) {
        final Class<?> type = getType();
        if (!type.isEnum()) {
            return Collections.emptyList();
        }
        final List<String> values = new ArrayList<>();
        for (Object constant : type.getEnumConstants()) {
            values.add(constant instanceof CdEnumerableForUi e ? e.getValue() : ((Enum<?>) constant).name());
        }
        return values;
    }

    /**
     * The id of the tabular data the model refers to (its getTabularDataId()); null if none.
     */
    @Nullable
    public String getTabularDataId(@Nullable Object model) {
        if (model == null) {
            return null;
        }
        try {
            final Method method = model.getClass().getMethod("getTabularDataId");
            final Object id = method.invoke(model);
            return id != null ? id.toString() : null;
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            return null;
        }
    }

    @Nullable
    public Object get(Object bean) throws IllegalAccessException, InvocationTargetException {
        resolve();
        if (getter != null) {
            return getter.invoke(bean);
        }
        return Objects.requireNonNull(field).get(bean);
    }

    public void set(Object bean, @Nullable Object value) throws IllegalAccessException, InvocationTargetException {
        if (isReadOnly()) {
            throw new IllegalStateException("read-only property : " + beanClass.getName() + "." + name);
        }
        resolve();
        if (setter != null) {
            setter.invoke(bean, value);
        }
        else {
            Objects.requireNonNull(field).set(bean, value);
        }
    }

    @Nullable
    public Object getForUX(Object bean) throws IllegalAccessException, InvocationTargetException {
        return get(bean);
    }

    public void setFromUX(Object bean, @Nullable Object value) throws IllegalAccessException, InvocationTargetException {
        set(bean, value);
    }

    private synchronized void resolve() {
        if (resolved) {
            return;
        }
        if (access == Access.PROPERTY) {
            final String suffix = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    getter = beanClass.getMethod(prefix + suffix);
                    break;
                }
                catch (NoSuchMethodException ignored) {
                    // next
                }
            }
            if (getter != null) {
                try {
                    setter = beanClass.getMethod("set" + suffix, getter.getReturnType());
                }
                catch (NoSuchMethodException ignored) {
                    setter = null;
                }
            }
        }
        if (getter == null || setter == null) {
            field = FieldUtils.getField(beanClass, name, true);
            if (field == null && getter == null) {
                throw new IllegalArgumentException("unknown property : " + beanClass.getName() + "." + name);
            }
            if (field != null) {
                getter = null;
                setter = null;
            }
        }
        resolved = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CdProperty<?> that = (CdProperty<?>) o;
        return beanClass.equals(that.beanClass) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(beanClass, name);
    }

    @Override
    public String toString() {
        return beanClass.getSimpleName() + "." + name;
    }
}
