package rallemex.iccube.builder;

public class OlapBuilderSchemaMain {
}
