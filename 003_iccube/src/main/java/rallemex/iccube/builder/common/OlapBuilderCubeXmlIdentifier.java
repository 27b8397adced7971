package rallemex.iccube.builder.common;

/**
 * Type marker of a property: the cube name a property holds (the UI completes it with the cube names).
 */
public final class OlapBuilderCubeXmlIdentifier {

    private OlapBuilderCubeXmlIdentifier() {
    }
}
