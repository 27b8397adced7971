package rallemex.iccube.builder.common;

/**
 * Type marker of a property: the id of a table or view a property holds (the UI completes it with the table names).
 */
public final class OlapBuilderTabularDataXmlIdentifier {

    private OlapBuilderTabularDataXmlIdentifier() {
    }
}
