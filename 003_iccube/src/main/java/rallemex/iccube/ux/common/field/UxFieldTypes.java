/*
 * Supplies the field types that fields are built with. Fixed types are shared constants, one
 * instance each for the whole program, while the factory methods build a new type object on each
 * call from an enum class, value lists, value groups or model types. Enum-style factories first
 * turn their input into a UxEnumValue array through UxEnumValue.createSortedValues with the
 * translation service. They then hand that array to an enum field type with the ENUM, RADIO or
 * ACTIONABLE kind, or to UxEnumsFieldType.
 */
package rallemex.iccube.ux.common.field;

import rallemex.common.bean.IEmptyable;
import rallemex.iccube.ux.UxEnumFieldKind;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.common.type.UxEnumValueGroup;
import rallemex.iccube.ux.common.type.UxModelFieldTypeValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

abstract public class UxFieldTypes {

  /**
   * Each constant is a single instance shared by every field that uses it, so per-field data
   * cannot be kept in these objects.
   */
  public static final UxFieldType AVATAR = new UxAvatarFieldType();
  public static final UxFieldType BOOLEAN = new UxBooleanFieldType();
  public static final UxFieldType CELL_PROPERTIES = new UxCellPropertiesFieldType();
  public static final UxFieldType COLUMN_DEFS = new UxColumnDefsFieldType();
  public static final UxFieldType DATE_TIME = new UxDateTimeFieldType();
  public static final UxFieldType DATE = new UxDateFieldType();
  public static final UxFieldType DIM_MAPPINGS = new UxDimMappingsFieldType();
  public static final UxFieldType DIRECTORY = new UxDirectoryFieldType();
  public static final UxFieldType FILE = new UxFileFieldType();
  public static final UxFieldType INTEGER = new UxIntegerFieldType();
  public static final UxFieldType JAVA = new UxJavaFieldType();
  public static final UxFieldType JAVASCRIPT = new UxJavascriptFieldType();
  public static final UxFieldType JSON = new UxJsonFieldType();
  public static final UxFieldType LONG = new UxLongFieldType();
  public static final UxFieldType MDX = new UxMdxFieldType();
  public static final UxFieldType PASSWORD = new UxPasswordFieldType();
  public static final UxFieldType PASSWORD_HASH = new UxPasswordHashFieldType();
  public static final UxFieldType PATH = new UxPathFieldType();
  public static final UxFieldType ROLE_APPLICATIONS = new UxRoleApplicationsFieldType();
  public static final UxFieldType ROLE_SCHEMAS = new UxRoleSchemasFieldType();
  public static final UxFieldType ROLE_DASHBOARDS = new UxRoleDashboardsFieldType();
  public static final UxFieldType ROLE_AI = new UxRoleAIFieldType();
  public static final UxFieldType ROLE_DOCS = new UxRoleDocsFieldType();
  public static final UxFieldType SQL = new UxSqlFieldType();
  public static final UxFieldType STRING = new UxStringFieldType();
  public static final UxFieldType STRINGS = new UxStringsFieldType();
  public static final UxFieldType STRINGS_DUPLICATED = new UxDuplicatedStringsFieldType();
  public static final UxFieldType TEXT = new UxTextFieldType();
  public static final UxFieldType URL = new UxUrlType();
  public static final UxFieldType VALIDATION = new UxValidationFieldType();

  /**
   * Wraps the given groups directly, with no translation step here.
   */
  public static UxFieldType GROUPED_ENUMERABLE(List<UxEnumValueGroup> groups) {
    return new UxGroupedEnumFieldType(groups);
  }

  /**
   * Passes a null caption list on to the four-argument overload.
   */
  public static UxFieldType ENUMERABLE(UxBabylonService babylon, Class<?> enumType, List<String> values) {
    return ENUMERABLE(babylon, enumType, values, null);
  }

  public static UxFieldType ENUMERABLE(UxBabylonService babylon, Class<?> enumType, List<String> values,
      @Nullable List<String> captions) {
    // Values and optional captions go to createSortedValues, and the resulting array is used with
    // the ENUM kind.
    UxEnumValue[] eValues = UxEnumValue.createSortedValues(babylon, values, captions);
    return new UxEnumFieldType(UxEnumFieldKind.ENUM, enumType, eValues);
  }

  public static UxFieldType ENUMERABLES(UxBabylonService babylon, Class<?> enumType, List<String> values) {
    return ENUMERABLES(babylon, enumType, values, null);
  }

  public static UxFieldType ENUMERABLES(UxBabylonService babylon, Class<?> enumType, List<String> values,
      @Nullable List<String> captions) {
    // Unlike CHECKBOXES, this uses the UxEnumsFieldType constructor that takes no kind argument.
    UxEnumValue[] eValues = UxEnumValue.createSortedValues(babylon, values, captions);
    return new UxEnumsFieldType(enumType, eValues);
  }

  public static UxFieldType CHECKBOXES(UxBabylonService babylon, Class<?> enumType) {
    // Values are derived from the enum class itself rather than from a list.
    UxEnumValue[] values = UxEnumValue.createSortedValues(babylon, enumType);
    return new UxEnumsFieldType(UxFieldKind.CHECKBOXES, enumType, values);
  }

  public static <T> UxFieldType ENUM(UxBabylonService babylon, Class<T> enumType, @Nullable Set<T> enabled,
      @Nullable Set<T> ignored) {
    // The nullable enabled and ignored sets go straight to createSortedValues together with the
    // enum class.
    UxEnumValue[] values = UxEnumValue.createSortedValues(babylon, enumType, enabled, ignored);
    return new UxEnumFieldType(UxEnumFieldKind.ENUM, enumType, values);
  }

  public static UxFieldType ENUM(UxBabylonService babylon, Class<?> enumType) {
    UxEnumValue[] values = UxEnumValue.createSortedValues(babylon, enumType);
    return new UxEnumFieldType(UxEnumFieldKind.ENUM, enumType, values);
  }

  /**
   * Builds an enum field type over Locale.class through ENUM.
   */
  public static UxFieldType LOCALE(UxBabylonService babylon) {
    return ENUM(babylon, Locale.class);
  }

  /**
   * Builds one choice per model type. The value is the type's persistent id, the caption is its
   * translated caption, and the prototype is a UxModel converted from that type. For example, two
   * types yield a two-element array in argument order, and no arguments yield an empty array.
   */
  public static UxFieldType MODEL(UxQueryContext context, UxModelType... types) {
    UxBabylonService babylon = context.getUxBabylonService();
    UxModelFieldTypeValue[] values = new UxModelFieldTypeValue[types.length];
    for (int ii = 0; ii < values.length; ii++) {
      UxModelType type = types[ii];
      String typePersistentId = type.getPersistentId();
      String value = typePersistentId;
      String caption = babylon.translateModelTypeCaption(typePersistentId);
      UxModelConverter converter = new UxModelConverter(type);
      UxModel prototype = converter.convertToUxModel(context, -1, null);
      values[ii] = new UxModelFieldTypeValue(value, caption, prototype);
    }
    return new UxModelFieldType(values);
  }

  /**
   * Builds a list-of-models field type from a server prototype; the create, delete and order flags
   * and the selector pass straight to UxModelsFieldType.
   */
  public static UxFieldType MODELS(UxQueryContext context, @Nullable UxBuilderSchemaLock lock,
      @Nullable Object parentServerModel, Object serverPrototype, boolean create, boolean delete, boolean order,
      @Nullable String selector) {
    // A prototype implementing IEmptyable is replaced by the object setupForEmptyModel returns, so
    // the UI prototype is converted from that result rather than from the argument.
    if (serverPrototype instanceof IEmptyable) {
      serverPrototype = ((IEmptyable) serverPrototype).setupForEmptyModel();
    }
    // Forwards the lock and parent server model to the context's conversion, with -1 and a null
    // last argument as in MODEL.
    UxModel uxPrototype = context.convertToUxModel(-1, lock, parentServerModel, serverPrototype, null);
    return new UxModelsFieldType(uxPrototype, create, delete, order, selector);
  }

  public static UxFieldType RADIO(UxBabylonService babylon, Class<?> enumType) {
    UxEnumValue[] values = UxEnumValue.createSortedValues(babylon, enumType);
    return new UxEnumFieldType(UxEnumFieldKind.RADIO, enumType, values);
  }

  /**
   * Takes ready-made values as a list, without translation; the other RADIO overload builds them
   * from the enum class.
   */
  public static UxFieldType RADIO(Class<?> enumType, List<UxEnumValue> values) {
    return new UxEnumFieldType(UxEnumFieldKind.RADIO, enumType, values);
  }

  public static UxFieldType ACTIONABLE(UxBabylonService babylon, Class<?> enumType) {
    UxEnumValue[] values = UxEnumValue.createSortedValues(babylon, enumType);
    return new UxEnumFieldType(UxEnumFieldKind.ACTIONABLE, enumType, values);
  }

  /**
   * As with RADIO, this overload takes prepared values instead of deriving them from the enum
   * class.
   */
  public static UxFieldType ACTIONABLE(Class<?> enumType, List<UxEnumValue> values) {
    return new UxEnumFieldType(UxEnumFieldKind.ACTIONABLE, enumType, values);
  }
}
