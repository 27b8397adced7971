/*
 * Holds a model sent to or received from the UI as one flat array of fields. The constructor puts
 * the caller's fields first, then appends bookkeeping fields under reserved `ic3_` names: rev
 * number and group index always, type persistent id only when non-null, and a persistent flag only
 * when it is true. The getters scan the array for those reserved names and stop at the first
 * match. `fromJson` rebuilds a model from parsed JSON maps and lists through the one-argument
 * constructor.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.queries.facts.mappings.UxFactsDimensionMappings;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxModel implements UxSerializable {
  /**
   * Reserved field names; UI fields must not reuse them or the getters below would read the wrong
   * entry.
   */
  private static final String TYPE_PERSISTENT_ID = "ic3_TypePersistentId";
  private static final String PERSISTENT_ID = "ic3_PersistentId";
  private static final String REV_NUMBER = "ic3_RevNumber";
  private static final String GROUP_INDEX = "ic3_GroupIndex";

  private final UxField[] fields;
  @Nullable
  private List<UxUseCase> usedBy;
  @Nullable
  private String usedByCaption;

  public UxModel(List<UxField> fields) {
    this(null, -1, 0, fields, (Boolean) null);
  }

  public UxModel(@Nullable String typePersistentId, int revNumber, int groupIndex, List<UxField> fields, @Nullable Boolean persistent) {
    // Two slots for rev number and group index, plus optional ones; for example, 4 fields with a
    // type id and persistent TRUE give 4+2+1+1 = 8 slots.
    UxField[] fields_ = new UxField[fields.size() + 1 + 1 + (typePersistentId != null ? 1 : 0) + (persistent != null && persistent ? 1 : 0)];
    int idx;
    for (idx = 0; idx < fields.size(); idx++)
      fields_[idx] = fields.get(idx);
    fields_[idx++] = new UxField(REV_NUMBER, REV_NUMBER, null,
      new UxFieldMeta(UxFieldTypes.INTEGER, false, true, true),
      new UxFieldValue(Integer.valueOf(revNumber)));
    fields_[idx++] = new UxField(GROUP_INDEX, GROUP_INDEX, null,
      new UxFieldMeta(UxFieldTypes.INTEGER, false, true, true),
      new UxFieldValue(Integer.valueOf(groupIndex)));
    if (typePersistentId != null)
      fields_[idx++] = new UxField(TYPE_PERSISTENT_ID, TYPE_PERSISTENT_ID, null,
        new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
        new UxFieldValue(typePersistentId));
    // A null or false flag adds no field, so `isPersistent` then finds nothing and reports false.
    if(persistent != null && persistent) {
      fields_[idx++] = new UxField(PERSISTENT_ID, PERSISTENT_ID, null,
        new UxFieldMeta(UxFieldTypes.BOOLEAN, false, true, true),
        new UxFieldValue(Boolean.valueOf(true)));
    }
    this.fields = fields_;
  }

  @Nullable
  public static UxModel fromJson(@Nullable Object json) {
    // Returns null unless `json` is a map with a list under "fields"; entries that are not maps
    // are skipped.
    if (json instanceof Map<?, ?> jModel) {
      Object jFields = jModel.get("fields");
      if (jFields instanceof List) {
        List<UxField> fields = new ArrayList<>();
        List<?> jFields_ = (List<?>) jFields;
        for (Object jField : jFields_) {
          if (jField instanceof Map<?, ?> jField_) {
            Object name = jField_.get("name");
            Object jValue = jField_.get("value");
            UxFieldValue value = null;
            // The value is read from the nested "value" map; when that map is absent the field's
            // value stays null.
            if (jValue instanceof Map<?, ?> jValue_) {
              Object fValue = jValue_.get("value");
              // Dimension-mapping fields are rebuilt as typed mappings; all other values are kept
              // as the raw parsed object.
              if (isUxMappings(jField_)) {
                value = new UxFieldValue(UxFactsDimensionMappings.fromJson(fValue));
              } else {
                value = new UxFieldValue(fValue);
              }
            }


            // Caption is empty and meta is null, because only name and value are read back from
            // JSON.
            fields.add(new UxField((String) name, "", null, null, value));
          }
        }
        // Bookkeeping fields still present in the JSON come first in the array, so the getters
        // find them before the defaults appended here (rev -1, group 0).
        return new UxModel(fields);
      }
    }

    return null;
  }

  /**
   * True only when the field's meta.type.kind equals the `DIM_MAPPINGS` kind name.
   */
  private static boolean isUxMappings(Map<?, ?> field) {
    Object meta_ = field.get("meta");
    if (meta_ instanceof Map<?, ?> meta) {
      Object type_ = meta.get("type");
      if (type_ instanceof Map<?, ?> type) {

        Object kind_ = type.get("kind");

        return UxFieldKind.DIM_MAPPINGS.name().equals(kind_);
      }
    }

    return false;
  }

  public String getTypePersistentId() {
    String persistentId = null;
    for (UxField field : this.fields) {
      if (!TYPE_PERSISTENT_ID.equals(field.getName()))
        continue;

      UxFieldValue value = field.getValue();
      Object value_ = value.getValue();
      if (value_ != null)
        persistentId = value_.toString();

      break;
    }

    // A missing field, a null value or a blank string all end here as an error, so only models
    // built with a type id can answer.
    if (CdStringUtils.isNullOrBlank(persistentId))
      throw new RuntimeException("internal error: missing type persistent id");

    return persistentId;
  }

  public boolean isPersistent() {
    for (UxField field : this.fields) {
      if (!PERSISTENT_ID.equals(field.getName()))
        continue;

      UxFieldValue value = field.getValue();
      Object value_ = value.getValue();
      // Parses the text form, so "true" in any letter case gives true and any other text gives
      // false.
      if (value_ != null)
        return Boolean.valueOf(value_.toString());

      break;
    }

    return false;
  }

  public int getRevNumber() {
    int revNumber = -1;
    for (UxField field : this.fields) {
      if (!REV_NUMBER.equals(field.getName()))
        continue;

      UxFieldValue value = field.getValue();
      Object value_ = value.getValue();
      if (value_ != null) {
        // Goes through double because parsed JSON numbers may arrive as 3.0; "3.0" gives 3, while
        // "3.5" casts to 3, is not equal, and throws.
        double asDouble = Double.valueOf(value_.toString());
        int asInt = (int) asDouble;
        if (asDouble != (double) asInt)
          throw new RuntimeException("internal error: unexpected rev-number value [" + value_.toString() + "]");

        revNumber = asInt;
      }

      break;
    }

    // Stays -1 when no rev field exists or its value is null.
    return revNumber;
  }

  @Nullable
  public UxField getField(String name) {
    // Linear scan that returns the first field with this name, so the caller's fields win over
    // appended ones with the same name.
    for (UxField field : this.fields) {
      if (field.getName().equals(name))
        return field;
    }
    return null;
  }

  public void setUsedBy(String usedByCaption, @Nullable List<UxUseCase> usedBy) {
    this.usedByCaption = usedByCaption;
    this.usedBy = usedBy;
  }
}
