/*
 * Converts between server-side model beans and `UxModel` by walking the property list of one
 * `UxModelType`. Going to the UI, each property is read from the bean, converted by its UI field
 * type, given a group and wrapped with the bookkeeping fields. Going back, an empty bean is
 * created and filled from the model's fields, then it gets the rev number and its name is checked.
 * `update` copies every property from one bean onto another.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.common.OlapBuilderTypeUIXmlIdentifier;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.def.IOlapBuilderObject;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.ux.builder.model.UxBuilderHasRevNumber;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxModelConverter {

  private final UxModelType type;

  public UxModelConverter(UxModelType type) {
    this.type = type;
  }

  public UxModel convertToUxModel(UxQueryContext context, int revNumber, int groupIndex, @Nullable UxBuilderSchemaLock lock,
                                  @Nullable Object parentServerModel, Object serverModel, @Nullable UxModelPropertyFilter filter,
                                  @Nullable Boolean persistent) {
    List<UxField> fields = new ArrayList<>();
    List<UxModelProperty> properties = this.type.getProperties();
    for (UxModelProperty property : properties) {
      // Properties the filter rejects are left out of the UI model entirely.
      if (filter != null && !filter.isAcceptingProperty(property.getServerProperty()))
        continue;

      Object serverValue = property.getFromServerModel(context.getPropertyAccessorListener(), serverModel);
      Object uiValue = convertToUiModelValue(context, lock, parentServerModel, serverModel, property, serverValue);

      // Groups are kept when there is no filter; a filter can turn them off for every property.
      UxModelPropertyGroup group = filter != null && !filter.useGroups() ? null : property.getGroup();
      fields.add(property.getUxProperty().withGroup(group).withValue(uiValue));
    }

    String typePersistentId = this.type.getPersistentId();
    return new UxModel(typePersistentId, revNumber, groupIndex, fields, persistent);
  }

  public UxModel convertToUxModel(UxQueryContext context, int revNumber, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel,
                                  Object serverModel, @Nullable Boolean persistent) {
    // Group index 0 and no filter, so every property is included.
    return convertToUxModel(context, revNumber, 0, lock, parentServerModel, serverModel, null, persistent);
  }

  public UxModel convertToUxModel(UxQueryContext context, int revNumber, @Nullable Object serverModel) {
    // A null bean is replaced by an empty one, so the UI model shows its default values.
    if (serverModel == null)
      serverModel = this.type.createEmptyServerModel();

    return convertToUxModel(context, revNumber, null, null, serverModel, null);
  }

  public <T> T convertToServerModel(UxQueryContext context, UxModel model, @Nullable UxModelPropertyFilter filter) {
    boolean nameFilteredOut = false;
    T serverModel = (T) this.type.createEmptyServerModel();
    List<UxModelProperty> properties = this.type.getProperties();
    for (UxModelProperty property : properties) {
      // A rejected name property is remembered, because the bean's name is then never set from the
      // model and the name check below must be skipped.
      if (filter != null && !filter.isAcceptingProperty(property.getServerProperty())) {
        String pName = property.getServerProperty().getName();
        if (pName.equals("name") || pName.equals("measureGroupName"))
          nameFilteredOut = true;
        continue;
      }

      UxField uiField = model.getField(property.getName());
      // Only mandatory properties must be present; an absent optional one is passed to the
      // converter as null.
      if (uiField == null && property.isMandatory())
        throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_MISSING, property.getName(), this.type.getPersistentId());

      UxFieldValue uiFieldValue = uiField != null ? uiField.getValue() : null;
      Object uiValue = uiFieldValue != null ? uiFieldValue.getValue() : null;
      Object serverValue = convertToServerModelValue(context, property, uiValue);
      property.setToServerModel(context.getPropertyAccessorListener(), serverModel, serverValue);
    }

    // The bean gets the model's rev number, which is -1 when the model has none.
    if (serverModel instanceof UxBuilderHasRevNumber)
      ((UxBuilderHasRevNumber) serverModel).setRevNumber(model.getRevNumber());

    if (serverModel instanceof IOlapBuilderNamedDef && !nameFilteredOut) {
      // For facts the required name is the measure group name, not the plain name.
      if (serverModel instanceof OlapBuilderFacts) {
        String name = ((OlapBuilderFacts) serverModel).getMeasureGroupName();
        if (CdStringUtils.isNullOrBlank(name))
          throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_MISSING, "measureGroupName", this.type.getPersistentId());
      } else {
        String name = ((IOlapBuilderNamedDef)serverModel).getName();
        if (CdStringUtils.isNullOrBlank(name))
          throw new UxQueryExpectedException(UxErrorCode.CONVERTER_PROP_MISSING, "name", this.type.getPersistentId());
      }
    }

    return serverModel;
  }

  public  <T> T convertToServerModel(UxQueryContext context, UxModel model) {
    return convertToServerModel(context, model, null);
  }

  /**
   * Listener hooks are off here because both reads and writes pass a null listener; read-only
   * properties are skipped by `setToServerModel`.
   */
  public <T> void update(T existingBean, T bean) {
    List<UxModelProperty> properties = this.type.getProperties();
    for (UxModelProperty property : properties) {
      Object val = property.getFromServerModel(null, bean);
      property.setToServerModel(null, existingBean, val);
    }

    if (existingBean instanceof UxBuilderHasRevNumber) {
      UxBuilderHasRevNumber existingRevNumber = (UxBuilderHasRevNumber) existingBean;
      // `bean` is cast to the same interface as `existingBean`, so both must be of the same kind.
      UxBuilderHasRevNumber revNumber = (UxBuilderHasRevNumber) bean;
      existingRevNumber.setRevNumber(revNumber.getRevNumber());
    }

    // Runs after every property and the rev number are copied, so the bean sees its final state.
    if (existingBean instanceof IOlapBuilderObject) {
      ((IOlapBuilderObject) existingBean).onUpdated();
    }
  }

  @Nullable
  private Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel,
                                       Object serverModel, UxModelProperty property, Object serverValue) {
    CdProperty serverProperty = property.getServerProperty();
    Class<?> editorType = serverProperty.getTypeForDefaultEditor();
    // Properties edited as type identifiers show the translated label of the bean's class name
    // instead of the stored value.
    if (OlapBuilderTypeUIXmlIdentifier.class.isAssignableFrom(editorType))
      return context.getOlapBabylonService().translateUiModelTypeLabel(serverModel.getClass().getName());

    UxFieldType uiType = property.getUiType();
    Object uiValue = uiType.convertToUiModelValue(context, lock, parentServerModel, serverModel, property, serverValue);
    return uiValue;
  }

  @Nullable
  private Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
    UxFieldType uiType = property.getUiType();
    Object serverValue = uiType.convertToServerModelValue(context, property, uiValue);
    return serverValue;
  }
}
