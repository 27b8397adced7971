/*
 * Points a validation message at a use case. The property name, property location, error range and
 * Java errors are set afterwards through chained with-methods. Each with-method changes this
 * instance and returns it, so one instance should not be shared between messages that need
 * different values.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.common.property.CdProperty;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxValidationMessageRef implements UxSerializable {

  private final UxUseCase useCase;
  /**
   * Stays false until withUseCaseActive(true) is called.
   */
  private boolean useCaseActive;
  @Nullable
  private String propertyName;
  @Nullable
  private UxMdxRange propertyLocation;
  @Nullable
  private UxMdxRange errors;
  @Nullable
  private UxJavaNativeErrors javaNativeErrors;

  public UxValidationMessageRef(UxUseCase useCase) {
    this.useCase = useCase;
  }

  public UxValidationMessageRef withUseCaseActive(boolean useCaseActive) {
    this.useCaseActive = useCaseActive;
    return this;
  }

  public UxValidationMessageRef withProperty(@Nullable CdProperty property) {
    // Only the property's name is kept, and a null property clears any name set before.
    propertyName = property != null ? property.getName() : null;
    return this;
  }

  public UxValidationMessageRef withPropertyLocation(@Nullable UxMdxRange propertyLocation) {
    this.propertyLocation = propertyLocation;
    return this;
  }

  public UxValidationMessageRef withErrors(@Nullable UxMdxRange errors) {
    this.errors = errors;
    return this;
  }

  public UxValidationMessageRef withJavaNativeErrors(@Nullable UxJavaNativeErrors javaNativeErrors) {
    this.javaNativeErrors = javaNativeErrors;
    return this;
  }

}
