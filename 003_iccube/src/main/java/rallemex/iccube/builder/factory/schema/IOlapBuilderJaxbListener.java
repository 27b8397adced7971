package rallemex.iccube.builder.factory.schema;

public interface IOlapBuilderJaxbListener {
}
