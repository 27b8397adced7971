// Stand-in for the OLAP engine's OlapEntityIdentifierKeyPart: the engine is not part of this build.
package rallemex.iccube.olap.entity.id;

import rallemex.common.mdx.CdMdxUtils;

/**
 * A key part of an MDX identifier: &[key].
 */
public class OlapEntityIdentifierKeyPart extends OlapEntityIdentifierPart {

    public OlapEntityIdentifierKeyPart(final String key) {
        super(key);
    }

    @Override
    public String asMdxString() {
        return "&[" + CdMdxUtils.escape(asName()) + "]";
    }
}
