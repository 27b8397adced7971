// Stand-in for the OLAP engine's MdxAuthorizationInheritStatement: the engine is not part of this build.
package rallemex.iccube.mdx.parser.ast.expression.authorization;

/**
 * The inherit clause of a permissions definition: plus to apply the inherited permissions.
 */
public class MdxAuthorizationInheritStatement {

    private final boolean plus;

    public MdxAuthorizationInheritStatement(final boolean plus) {
        this.plus = plus;
    }

    public boolean isPlus() {
        return plus;
    }
}
