/*
 * Converts a list-valued field whose elements are nested models. Toward the UI, each list element
 * is converted by the query context with the owning server object as parent, and the results are
 * wrapped in UxModels. Toward the server, the UI JSON is parsed into UxModels, and each model is
 * converted back into a list in the same order. The prototype and flags are kept as fields but not
 * read by either conversion.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.model.UxModels;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class UxModelsFieldType extends UxFieldType {
  private final UxModel proto;
  private final boolean create;
  private final boolean delete;
  private final boolean order;
  @Nullable
  private final String selector;

  UxModelsFieldType(UxModel prototype,
                    boolean create,
                    boolean delete,
                    boolean order,
                    @Nullable String selector) {
    super(UxFieldKind.MODELS);

    this.proto = prototype;
    this.create = create;
    this.delete = delete;
    this.order = order;
    this.selector = selector;
  }

  @Override
  public Object convertToUiModelValue(UxQueryContext context,
                                      @Nullable UxBuilderSchemaLock lock,
                                      @Nullable Object parentServerModel,
                                      Object serverModel,
                                      UxModelProperty property,
                                      @Nullable Object serverValue) {
    // Only a List is converted; null or any other value type falls through and is returned
    // unchanged.
    if (serverValue instanceof List serverBeans) {
      final UxModel[] uiModels = new UxModel[serverBeans.size()];

      // Index order is kept, so the UI sees elements in the same positions as the server list, and
      // an empty list gives an empty UxModels.
      for (int ii = 0; ii < serverBeans.size(); ii++) {
        final Object serverBean = serverBeans.get(ii);
        // The owning serverModel is passed as the parent of each element, and the lock is
        // forwarded so every element is converted under the same schema lock.
        uiModels[ii] = context.convertToUxModel(-1, lock, serverModel, serverBean, null);
      }
      return new UxModels(uiModels);
    }

    return serverValue;
  }

  @Override
  public Object convertToServerModelValue(UxQueryContext context,
                                          UxModelProperty property,
                                          @Nullable Object uiValue) {
    if (uiValue == null) return null;

    // A non-null UI value must parse as a models container; a null result is treated as a type
    // mismatch below.
    final UxModels uiModels = UxModels.fromJson(uiValue);
    if (uiModels == null) throw new RuntimeException("models field [" + property.getName() + "] type mismatch : " + uiValue);

    final UxModel[] models = uiModels.getModels();
    // A container without a models array maps to a null field, which is distinct from an empty
    // array giving an empty list.
    if (models == null) return null;

    // A new list is built each time, so the result never shares storage with the UI value.
    final List serverBeans = new ArrayList<>();
    for (UxModel model : models) {
      final Object serverBean = context.convertToServerModel(model);
      serverBeans.add(serverBean);
    }
    return serverBeans;
  }
}
