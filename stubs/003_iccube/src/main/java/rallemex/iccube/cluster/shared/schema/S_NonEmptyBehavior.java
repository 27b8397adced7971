// Stand-in for the OLAP engine's S_NonEmptyBehavior: the engine is not part of this build.
package rallemex.iccube.cluster.shared.schema;

public final class S_NonEmptyBehavior {

    private final String value;

    public S_NonEmptyBehavior(final String value) {
        this.value = value;
    }

    public MdxResult asMdxResult() {
        return new MdxResult(value);
    }

    /**
     * The non-empty behavior as given in the MDX of the member definition.
     */
    public record MdxResult(String value) {
    }
}
