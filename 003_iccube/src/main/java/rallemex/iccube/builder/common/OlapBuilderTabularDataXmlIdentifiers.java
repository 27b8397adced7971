package rallemex.iccube.builder.common;

/**
 * Type marker of a property: the ids of tables or views a property holds.
 */
public final class OlapBuilderTabularDataXmlIdentifiers {

    private OlapBuilderTabularDataXmlIdentifiers() {
    }
}
