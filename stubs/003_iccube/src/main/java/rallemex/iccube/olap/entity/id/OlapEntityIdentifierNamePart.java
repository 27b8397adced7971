// Stand-in for the OLAP engine's OlapEntityIdentifierNamePart: the engine is not part of this build.
package rallemex.iccube.olap.entity.id;

import rallemex.common.mdx.CdMdxUtils;

/**
 * A name part of an MDX identifier: [name] (or a plain name, unbracketed).
 */
public class OlapEntityIdentifierNamePart extends OlapEntityIdentifierPart {

    private final boolean bracketed;

    public OlapEntityIdentifierNamePart(final String name, final boolean bracketed) {
        super(name);
        this.bracketed = bracketed;
    }

    public boolean isBracketed() {
        return bracketed;
    }

    @Override
    public String asMdxString() {
        return "[" + CdMdxUtils.escape(asName()) + "]";
    }
}
