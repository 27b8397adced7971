package rallemex.iccube.builder.common;

/**
 * Type marker of a property: a property showing the type of the model (the UI shows the translated label of the model class).
 */
public final class OlapBuilderTypeUIXmlIdentifier {

    private OlapBuilderTypeUIXmlIdentifier() {
    }
}
