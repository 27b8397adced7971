// Stand-in for the OLAP engine's OlapCalculatedMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

import java.util.function.Predicate;

/**
 * A member defined by an MDX formula (CREATE MEMBER), compiled by the engine (not part of this
 * build).
 */
public abstract class OlapCalculatedMember extends OlapMember {

    /**
     * The compiled formula: its MDX and its instructions.
     */
    public interface Formula {

        String getMdx();

        /**
         * Walks the instructions of the formula while the visitor returns true.
         */
        void accept(Predicate<Object> visitor);
    }

    public abstract Formula getFormula();
}
