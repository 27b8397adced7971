package rallemex.iccube.builder.factory.schema;

public class OlapBuilderSchemaDefFactory extends OlapBuilderBaseSchemaDefFactory {
}
