package rallemex.iccube.server.scheduler.validation;

import rallemex.common.property.CdProperty;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.validation.OlapValidator;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduling definition validator.
 *
 * @param <PARENT> Owner type.
 * @param <CHILD>  Child type.
 */
public abstract class IcCubeSchedulerAbstractDefinitionValidator<PARENT extends IcCubeSchedulerDefinitionValidationEnabled, CHILD extends IcCubeSchedulerDefinitionValidationEnabled>
      extends OlapValidator<IcCubeSchedulerDefinitionValidationContext, PARENT, CHILD> {

   /**
    * Validate implementation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Olap element.
    */
   @Override
   protected abstract void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable PARENT owner, CHILD me);

   /**
    * Validate not null field.
    *
    * @param context  Context.
    * @param property Property name.
    * @param value    Field's value.
    */
   public void validateNotNullField(@NotNull IcCubeSchedulerDefinitionValidationContext context, @NotNull CdProperty property, @Nullable Object value) {
      // A null value is reported with FIELD_IS_NULL and the property name as the only parameter;
      // nothing is returned, so callers cannot branch on the outcome.
      if (value == null) {
         context.addError(property, IcCubeSchedulerDefinitionErrorCode.FIELD_IS_NULL, property.getName());
      }
   }

   /**
    * Validate not blank field.
    *
    * @param context  Context.
    * @param property Property name.
    * @param value    Field's value.
    * @return Returns false is field is not valid.
    */
   public boolean validateNotBlankField(@NotNull IcCubeSchedulerDefinitionValidationContext context, @NotNull CdProperty property, @Nullable String value) {
      boolean valid = true;
      // Null and blank are reported with different codes, and at most one error is added per call.
      if (value == null) {
         context.addError(property, IcCubeSchedulerDefinitionErrorCode.FIELD_IS_NULL, property.getName());
         valid = false;
      } else if (StringUtils.isBlank(value)) {
         context.addError(property, IcCubeSchedulerDefinitionErrorCode.FIELD_IS_EMPTY, property.getName());
         valid = false;
      }
      // Callers use the result to skip further parsing of a value that is already known to be
      // missing.
      return valid;
   }

   /**
    * Validate a list of children.
    *
    * @param context  Context.
    * @param parent   Parent.
    * @param children Children's list.
    */
   protected void validateChildren(@NotNull IcCubeSchedulerDefinitionValidationContext context, @NotNull IcCubeSchedulerDefinitionValidationEnabled parent, @Nullable List<? extends IcCubeSchedulerDefinitionValidationEnabled> children) {
      // A null list counts as "no children" and adds no error.
      if (children != null) {
         for (IcCubeSchedulerDefinitionValidationEnabled child : children) {
            // Each child chooses its own validator, so one parent can hold children of mixed
            // types; the raw cast skips the generic checks, and a validator of the wrong kind
            // would only fail at runtime.
            IcCubeSchedulerAbstractDefinitionValidator validator = (IcCubeSchedulerAbstractDefinitionValidator) child.getValidator();
            validator.validate(context, parent, child);
         }
      }
   }

   /**
    * Validate an object child.
    *
    * @param context  Context.
    * @param parent   Parent.
    * @param child    Child.
    * @param <CHILD2> CHild type.
    */
   protected <CHILD2 extends IcCubeSchedulerDefinitionValidationEnabled> void validateChild(@NotNull IcCubeSchedulerDefinitionValidationContext context, @NotNull IcCubeSchedulerDefinitionValidationEnabled parent, @Nullable CHILD2 child) {
      // A null child is skipped without error; any required-field check has to be made by the
      // caller.
      if (child != null) {
         IcCubeSchedulerAbstractDefinitionValidator validator = (IcCubeSchedulerAbstractDefinitionValidator) child.getValidator();
         validator.validate(context, parent, child);
      }
   }

}
