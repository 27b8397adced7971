// Stand-in for the OLAP engine's OlapIdentifierInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.id;

import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;

/**
 * An identifier (e.g. [Measures].[Sales]) within a compiled MDX expression.
 */
public class OlapIdentifierInstr {

    private final OlapEntityIdentifier id;

    public OlapIdentifierInstr(final OlapEntityIdentifier id) {
        this.id = id;
    }

    public OlapEntityIdentifier getId() {
        return id;
    }
}
