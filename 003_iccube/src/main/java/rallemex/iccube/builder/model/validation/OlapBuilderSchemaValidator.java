package rallemex.iccube.builder.model.validation;

public class OlapBuilderSchemaValidator {
}
