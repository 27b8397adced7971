package rallemex.iccube.builder.factory.schema;

public class OlapBuilderSchemaDefFactoryJaxbHelper {
}
