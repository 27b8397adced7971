/*
 * Describes a server model class as an ordered list of localized UI fields, each carrying a field
 * type, flags, optional completion and extra actions, an optional dependency and a default value.
 * A subclass fills the list in doSetupProperties, usually through the addProperty overloads. Each
 * overload fills in defaults and passes on to the fifteen-argument variant, which translates
 * captions and help texts through the context's UxBabylonService and appends a UxModelProperty.
 * setupProperties runs that hook and then sorts the list by group order and declaration order.
 * getDefaultFieldType chooses an editor type from a property's Java class, first through
 * structural checks and then through a static map of per-class factories filled once at class
 * load.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.bean.IEmptyable;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdColumnRefs;
import rallemex.common.utils.CdEnumerableForUi;
import rallemex.common.utils.CdJson;
import rallemex.common.utils.CdProperties;
import rallemex.common.utils.CdSql;
import rallemex.common.utils.CdStrings;
import rallemex.common.utils.CdUiEnums;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.builder.common.OlapBuilderTabularDataXmlIdentifier;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * S is the server model type; instances of it are created reflectively by createEmptyServerModel
 * and passed to doSetupProperties.
 */
public abstract class UxModelType<S> {
    /**
     * Keyed by exact class: getDefaultFieldType looks it up with get, so a subclass of a
     * registered type is not found. The map is shared by every subclass and written only by the
     * static block below.
     */
    private static Map<Class<?>, DefaultFieldTypeFactory> DEFAULTS = new HashMap<>();

    private final String persistentId;
    private final Class<S> serverModelClass;
    /**
     * Insertion order matters, because the main addProperty overload uses the current size as the
     * new property's declaration order.
     */
    private final List<UxModelProperty> properties = new ArrayList<>();

    static {
        registerDefault(boolean.class, UxFieldTypes.BOOLEAN);
        registerDefault(Boolean.class, UxFieldTypes.BOOLEAN);
        registerDefault(String.class, UxFieldTypes.STRING);
        registerDefault(URI.class, UxFieldTypes.URL);
        registerDefault(CdProperties.class, UxFieldTypes.TEXT);
        registerDefault(StringBuilder.class, UxFieldTypes.TEXT);
        registerDefault(int.class, UxFieldTypes.INTEGER);
        registerDefault(Integer.class, UxFieldTypes.INTEGER);
        registerDefault(long.class, UxFieldTypes.LONG);
        registerDefault(Long.class, UxFieldTypes.LONG);
        registerDefault(CdPasswordXmlAdapter.class, UxFieldTypes.PASSWORD);
        registerDefault(LocalDate.class, UxFieldTypes.DATE);
        registerDefault(File.class, UxFieldTypes.FILE);
        registerDefault(DateTime.class, UxFieldTypes.DATE_TIME);
        registerDefault(LocalDateTime.class, UxFieldTypes.DATE_TIME);
        registerDefault(CdJson.class, UxFieldTypes.JSON);
        registerDefault(CdSql.class, UxFieldTypes.SQL);
        registerDefault(CdStrings.class, UxFieldTypes.STRINGS);

        // Column references need the schema and the tabular data id read from the model, so they
        // get a custom factory instead of a fixed type. The result is a STRINGS field with
        // column-name completion and no extra actions.
        registerDefault(CdColumnRefs.class, (DefaultFieldTypeFactory) (context, model, property) -> {
            String schemaName = context.getSchemaName();
            String uuid = property.getTabularDataId(model);
            UxAction completion = UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid);
            return new UxFieldTypeInfo(UxFieldTypes.STRINGS, completion, null);
        });
    }

    protected UxModelType(String persistentId, Class<S> serverModelClass) {
        this.persistentId     = persistentId;
        this.serverModelClass = serverModelClass;
    }

    private static void registerDefault(Class<?> clazz, UxFieldType type) {
        // The check lives here, so the registration of File.class above gets a file-system chooser
        // action as its completion, while every other fixed type gets a bare UxFieldTypeInfo.
        if (File.class.equals(clazz)) {
            DEFAULTS.put(clazz, (DefaultFieldTypeFactory) (context, model, property) ->
                    new UxFieldTypeInfo(type, UxFileChooserQueryMeta.createActionForFileSystem(context, UxFileChooserNodeType.File), null));
        } else {
            DEFAULTS.put(clazz, (DefaultFieldTypeFactory) (context, model, property) -> new UxFieldTypeInfo(type));
        }
    }

    private static void registerDefault(Class<?> clazz, DefaultFieldTypeFactory factory) {
        DEFAULTS.put(clazz, factory);
    }

    /**
     * Returns this so callers can chain calls. Sorting runs only after the subclass hook has added
     * all properties, so the list is in display order once this returns.
     */
    public UxModelType setupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable S model) {
        doSetupProperties(context, modelOwner, model);

        orderProperties();
        return this;
    }

    protected void orderProperties() {
        // Ungrouped properties get -1 and so sort before any group with order 0 or more. Example:
        // an ungrouped property with declaration 5 comes before a group-0 property with
        // declaration 1. Within the same group order, declaration order decides.
        properties.sort((o1, o2) -> {
            int g1   = o1.getGroup() != null ? o1.getGroup().getOrder() : -1;
            int g2   = o2.getGroup() != null ? o2.getGroup().getOrder() : -1;
            int gCmp = Integer.compare(g1, g2);
            if(gCmp != 0) {
                return gCmp;
            }
            return Integer.compare(o1.getDeclarationOrder(), o2.getDeclarationOrder());
        });
    }

    /**
     * Subclasses add fields here through addProperty. Both modelOwner and model may be null, for
     * example when no instance exists yet.
     */
    protected abstract void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable S model);

    public String getPersistentId() {
        return persistentId;
    }

    public Class<S> getServerModelClass() {
        return serverModelClass;
    }

    public S createEmptyServerModel() {
        try {
            // Needs a no-argument constructor. Without one, getDeclaredConstructor throws
            // NoSuchMethodException, which the catch below wraps.
            Constructor<?> constructor = serverModelClass.getDeclaredConstructor();
            // Makes non-public constructors usable too.
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            // The object returned by setupForEmptyModel replaces the new instance, so the hook may
            // return a different object than the one it was called on.
            if (obj instanceof IEmptyable) {
                obj = ((IEmptyable) obj).setupForEmptyModel();
            }
            return (S) obj;
        } catch (Exception ex) {
            // Any reflective failure, including an exception thrown by the constructor or by
            // setupForEmptyModel, is rethrown unchecked with the class name in the message.
            throw new RuntimeException("internal error: could not create [" + serverModelClass.getName() + "]", ex);
        }
    }

    public List<UxModelProperty> getProperties() {
        return properties;
    }

    /**
     * Every addProperty overload below ends in the fifteen-argument variant. Unless given, group
     * is null, editable is true, and there is no dependency, editor meta or default value. Only
     * type.type and type.completion are passed on from the info; its extra actions are not
     * forwarded by this overload.
     */
    protected void addProperty(UxQueryContext context, CdProperty serverProperty, UxFieldTypeInfo type,
                               boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, null, serverProperty, type.type, type.completion, true, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, CdProperty serverProperty, UxFieldType type,
                               boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, null, serverProperty, type, null, true, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, type, null, true, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               boolean visible, boolean readOnly, boolean mandatory, Object defaultValue) {
        addProperty(context, group, serverProperty, null, type, null, null, null, true, visible, readOnly, mandatory, defaultValue);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, null, type, editorMeta, null, true, visible, readOnly, mandatory);
    }

    /**
     * Same as the overload above it, with an explicit editable flag.
     */
    protected void addProperty(UxQueryContext context, CdProperty serverProperty, UxFieldType type, boolean editable,
                               boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, null, serverProperty, type, null, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, type, null, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, CdProperty serverProperty, UxFieldType type, @Nullable UxAction completion, boolean editable,
                               boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, null, serverProperty, type, completion, editable, visible, readOnly, mandatory);
    }

    /**
     * Uses the enum constant's name() as the value to match, so a null dependsOnValue throws
     * NullPointerException. The field is never mandatory.
     */
    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               CdProperty dependsOn, Enum dependsOnValue) {
        addProperty(context, group, serverProperty, type, dependsOn, dependsOnValue.name(), false);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               CdProperty dependsOn, String dependsOnValue, boolean mandatory) {
        addProperty(context, group, serverProperty, type, null, dependsOn, dependsOnValue, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type, @Nullable UxAction completion,
                               CdProperty dependsOn, String dependsOnValue, boolean mandatory) {
        // Fields that depend on another property are always editable and visible and never
        // read-only, with no editor meta, action, extra actions or default.
        addProperty(context, group, serverProperty, dependsOn, dependsOnValue, type, null, null, completion, null, true, true, false, mandatory, null);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               @Nullable UxAction completion, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, null, type, completion, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, UxFieldType type,
                               @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        // Goes to the twelve-argument overload, with editor meta set to null and no dependency.
        addProperty(context, group, serverProperty, null, type, null, completion, extraActions, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty serverPropertyDependsOn, UxFieldType type,
                               @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, serverPropertyDependsOn, type, null, completion, extraActions, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, UxFieldType type,
                               @Nullable UxAction completion, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, dependsOn, type, null, completion, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction completion, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, dependsOn, type, editorMeta, completion, null, editable, visible, readOnly, mandatory);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
        addProperty(context, group, serverProperty, dependsOn, type, editorMeta, completion, extraActions, editable, visible, readOnly, mandatory, null);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory, @Nullable Object defaultValue) {
        addProperty(context, group, serverProperty, dependsOn, type, editorMeta, null, completion, extraActions, editable, visible, readOnly, mandatory, defaultValue);
    }

    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction iAction, @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory, @Nullable Object defaultValue) {
        addProperty(context, group, serverProperty, dependsOn, null, type, editorMeta, iAction, completion, extraActions, editable, visible, readOnly, mandatory, defaultValue);
    }

    /**
     * Main builder. It resolves group and field captions and help texts through the babylon
     * service, then wraps everything in a UxModelProperty and appends it.
     */
    protected void addProperty(UxQueryContext context, @Nullable String group, CdProperty serverProperty, @Nullable CdProperty dependsOn, @Nullable String dependsOnValue, UxFieldType type,
                               @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction iAction, @Nullable UxAction completion, @Nullable List<UxAction> extraActions, boolean editable, boolean visible, boolean readOnly, boolean mandatory, @Nullable Object defaultValue) {
        UxBabylonService babylon = context.getUxBabylonService();
        String           prefix  = getPrefixForLocalization();

        String groupName        = group;
        // Group caption and description are translated only when a group is given; otherwise both
        // stay null.
        String groupCaption     = group != null ? babylon.translate(groupName) : null;
        UxHelpText groupDescription = group != null ? babylon.translateModelPropertyDescription(groupName) : null;

        // The order lookup runs even when the group name is null; its result becomes the group
        // order used by orderProperties.
        Integer groupOrder = babylon.getOrder(groupName);

        String name;
        String caption;
        name = serverProperty.getName();
        // Only a property named "description" is translated without the class prefix, so every
        // model type shares a single caption for it.
        if (!"description".equals(name)) {
            caption = babylon.translateModelPropertyCaption(prefix, name);
        } else {
            caption = babylon.translateModelPropertyCaption(null, name);
        }

        // The help text key comes from getNameForDescription, which can differ from the name used
        // for the caption.
        String nameForDescription = serverProperty.getNameForDescription();
        UxHelpText description = babylon.translateModelPropertyDescription(prefix, nameForDescription);

        // properties.size() is read before the add, so the first property gets declaration order
        // 0, the second 1, and so on. The dependency is recorded only by its property name.
        addProperty(new UxModelProperty(serverProperty, properties.size(),
                UxModelPropertyGroup.create(groupName, groupCaption, groupDescription, groupOrder),
                new UxField(name,
                        caption,
                        description,
                        new UxFieldMeta(type, editorMeta, iAction, completion, extraActions, editable, visible, readOnly, mandatory),
                        new UxFieldValue(defaultValue),
                        dependsOn != null ? dependsOn.getName() : null,
                        dependsOnValue)));

    }

    /**
     * Defaults to the runtime subclass's simple name, so a subclass named FooModel looks up
     * captions under prefix "FooModel". An anonymous subclass yields an empty string. Subclasses
     * may override this to share translations.
     */
    protected String getPrefixForLocalization() {
        return getClass().getSimpleName();
    }


    /**
     * Final sink of every overload; subclasses may also call it directly with a property whose
     * declaration order they chose themselves.
     */
    protected void addProperty(UxModelProperty property) {
        properties.add(property);
    }

    /**
     * The order of the checks matters: the structural checks return first, the tabular-data check
     * comes next, and only then is the exact-class DEFAULTS lookup used.
     */
    protected static UxFieldTypeInfo getDefaultFieldType(UxQueryContext context, CdProperty property, @Nullable Object modelOwner, @Nullable Object model) {
        UxBabylonService babylon = context.getUxBabylonService();
        Class<?>         clazz   = property.getTypeForDefaultEditor();
        // For an array such as SomeEnum[], the checkboxes are built from the component type
        // SomeEnum.
        if (clazz.isArray()) {
            return new UxFieldTypeInfo(UxFieldTypes.CHECKBOXES(babylon, clazz.getComponentType()));

        } else if (clazz.isEnum()) {
            return new UxFieldTypeInfo(UxFieldTypes.ENUM(babylon, clazz));

        } else if (CdUiEnums.class.isAssignableFrom(clazz)) {
            // Here clazz is only a marker type choosing the widget; the enum whose values are
            // shown comes from property.getType().
            Class<?> enumClazz = property.getType();
            if (clazz == CdUiEnums.CdEnumSelect.class) {
                return new UxFieldTypeInfo(UxFieldTypes.ENUM(babylon, enumClazz));
            } else if (clazz == CdUiEnums.CdEnumActionable.class) {
                return new UxFieldTypeInfo(UxFieldTypes.ACTIONABLE(babylon, enumClazz));
            } else if (clazz == CdUiEnums.CdEnumRadio.class) {
                return new UxFieldTypeInfo(UxFieldTypes.RADIO(babylon, enumClazz));
            } else {
                // A CdUiEnums subtype other than the three handled here is rejected with an
                // exception.
                throw new CdShouldNotBeHereProgrammingException(clazz.getName());
            }

        } else if (Locale.class.isAssignableFrom(clazz)) {
            return new UxFieldTypeInfo(UxFieldTypes.LOCALE(babylon));

        } else if (CdEnumerableForUi.class.isAssignableFrom(clazz)) {
            // Possible values are computed from the owner and model at setup time, so they can
            // differ from one instance to another.
            List<String> values = property.getPossibleValues(modelOwner, model);
            return new UxFieldTypeInfo(UxFieldTypes.ENUMERABLE(babylon, clazz, values));

        } else if (List.class.isAssignableFrom(clazz)) {
            Class<?> collType = property.getCollectionType();
            // Only lists of String are handled here. Any other list falls through to the checks
            // below.
            if(collType == String.class) {
                return new UxFieldTypeInfo(UxFieldTypes.STRINGS_DUPLICATED);
            }
        }

        // Tabular data identifiers become string fields with table-name completion for the
        // context's schema, plus the extra actions built by UxTabularDataMetaHelper.
        if(OlapBuilderTabularDataXmlIdentifier.class.isAssignableFrom(clazz)) {
            String schemaName = context.getSchemaName();
            return new UxFieldTypeInfo(UxFieldTypes.STRING,
                    UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                    UxTabularDataMetaHelper.createExtraActions(context));
        }

        DefaultFieldTypeFactory factory = DEFAULTS.get(clazz);
        if (factory == null) {
            // A class with no registration, including a subclass of a registered type, fails here
            // with an unchecked exception naming the simple class name.
            throw new RuntimeException("internal error: missing default field type for [" + clazz.getSimpleName() + "]");
        } else {
            UxFieldTypeInfo type = factory.create(context, model, property);
            return type;
        }
    }

    /**
     * Uses the same prefix as the captions built in addProperty, so for most names it returns the
     * same caption. For "description" it can differ, because addProperty translates that name
     * without a prefix.
     */
    public String localizeProperty(UxBabylonService babylon, String serverProperty) {
        String prefix = getPrefixForLocalization();
        String name;
        name = serverProperty;
        return babylon.translateModelPropertyCaption(prefix, name);
    }

    /**
     * Called lazily by getDefaultFieldType for each property, so a factory can use the context,
     * the model (which may be null) and the property to build completions.
     */
    interface DefaultFieldTypeFactory {
        UxFieldTypeInfo create(UxQueryContext context, @Nullable Object model, CdProperty property);
    }
}
