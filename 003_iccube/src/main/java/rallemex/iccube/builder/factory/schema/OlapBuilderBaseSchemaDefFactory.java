package rallemex.iccube.builder.factory.schema;

public abstract class OlapBuilderBaseSchemaDefFactory implements IOlapBuilderSchemaDefFactory {
}
