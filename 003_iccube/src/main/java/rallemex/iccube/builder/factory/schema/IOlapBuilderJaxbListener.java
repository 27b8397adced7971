package rallemex.iccube.builder.factory.schema;

/**
 * A persisted bean told before it is written to XML and after it is read from XML (once the
 * listeners are registered, see OlapBuilderSchemaDefFactoryJaxbHelper).
 */
public interface IOlapBuilderJaxbListener {

    void beforeMarshal();

    void afterUnmarshal();
}
