package rallemex.iccube.builder.model.validation;

public class OlapBuilderValidationContext {
}
