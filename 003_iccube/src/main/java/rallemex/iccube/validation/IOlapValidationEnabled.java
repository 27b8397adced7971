package rallemex.iccube.validation;

/**
 * An object of a definition that knows its validator (validated within its PARENT).
 */
public interface IOlapValidationEnabled<CONTEXT extends OlapValidatorContext, PARENT, CHILD> {

    OlapValidator<CONTEXT, PARENT, CHILD> getValidator();
}
