// Stand-in for the OLAP engine's OlapEntityIdentifierPart: the engine is not part of this build.
package rallemex.iccube.olap.entity.id;

/**
 * A part of an MDX identifier: a name ([Sales]) or a key (&[2024]).
 */
public abstract class OlapEntityIdentifierPart {

    private final String value;

    protected OlapEntityIdentifierPart(final String value) {
        this.value = value;
    }

    /**
     * The part's text (unescaped).
     */
    public String asName() {
        return value;
    }

    public abstract String asMdxString();

    @Override
    public String toString() {
        return asMdxString();
    }
}
