package rallemex.iccube.ux.common.model;

import rallemex.common.property.CdProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks that let a caller change each property value after reading it from a bean or before
 * writing it.
 */
public interface UxModelPropertyAccessorListener {

  @Nullable Object afterGetFromServer(CdProperty serverProperty, @Nullable Object serverValue);

  @Nullable Object beforeSetToServer(CdProperty serverProperty, @Nullable Object val);
}
