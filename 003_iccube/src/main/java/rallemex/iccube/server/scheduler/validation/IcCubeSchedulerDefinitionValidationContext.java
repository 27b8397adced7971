/*
 * Collects scheduler-definition validation errors through the inherited error manager, optionally
 * translating property names in null/empty field errors. When both a localization service and a
 * model type are supplied, addError swaps the property-name parameter for its localized label
 * before delegating; otherwise parameters pass through unchanged. It also carries a flag telling
 * validators whether job-definition attributes should be included.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.property.CdProperty;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorManager;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.validation.OlapValidatorContext;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduling definition validation context.
 */
public class IcCubeSchedulerDefinitionValidationContext extends OlapValidatorContext<IcCubeSchedulerDefinitionErrorCode, IcCubeSchedulerDefinitionError, IcCubeSchedulerDefinitionErrorManager> {

   /**
    * Constructor.
    *
    * @param errorManager Error manager.
    */
   public IcCubeSchedulerDefinitionValidationContext(@NotNull IcCubeSchedulerDefinitionErrorManager errorManager) {
      // Defaults to including job definitions, with no localization.
      this(errorManager, true);
   }

   /**
    * Constructor.
    *
    * @param errorManager       Error manager.
    * @param withJobDefinitions Include job definitions.
    */
   public IcCubeSchedulerDefinitionValidationContext(@NotNull IcCubeSchedulerDefinitionErrorManager errorManager, boolean withJobDefinitions) {
      super(errorManager);

      // The fields are final, so this constructor sets them to null explicitly, which turns off
      // localization in addError.
      babylon = null;
      type = null;

      this.withJobDefinitions = withJobDefinitions;
   }

   /**
    * Constructor.
    *
    * @param babylon            Babylon engine.
    * @param type               Transformation type.
    * @param errorManager       Error manager.
    * @param withJobDefinitions Include job definitions.
    */
   public IcCubeSchedulerDefinitionValidationContext(@Nullable UxBabylonService babylon, @Nullable UxModelType type, @NotNull IcCubeSchedulerDefinitionErrorManager errorManager, boolean withJobDefinitions) {
      super(errorManager);

      this.babylon = babylon;
      this.type = type;

      this.withJobDefinitions = withJobDefinitions;
   }

   /**
    * Include job definitions ?
    *
    * @return Returns true if JobDefinitions attributes should be included.
    */
   public boolean isWithJobDefinitions() {
      return withJobDefinitions;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void addError(@NotNull final CdProperty property, @NotNull final IcCubeSchedulerDefinitionErrorCode errorCode, @Nullable Serializable... params) {
      // Localization applies only to the single-string parameter form that validateNotNullField
      // and validateNotBlankField send, the property's name; any other code or parameter shape is
      // passed on as is. The parameter array is replaced in place, so the caller's array holds the
      // localized text afterwards.
      if ((errorCode == IcCubeSchedulerDefinitionErrorCode.FIELD_IS_NULL || errorCode == IcCubeSchedulerDefinitionErrorCode.FIELD_IS_EMPTY) && params != null && params.length == 1 && params[0] instanceof String && babylon != null && type != null) { // CHECKSTYLE:OFF
         params[0] = type.localizeProperty(babylon, (String) params[0]);
         super.addError(property, null, errorCode, params);
      } else {
         super.addError(property, null, errorCode, params);
      }
   }

   @Nullable
   private final UxBabylonService babylon;
   @Nullable
   private final UxModelType type;

   private final boolean withJobDefinitions;

}
