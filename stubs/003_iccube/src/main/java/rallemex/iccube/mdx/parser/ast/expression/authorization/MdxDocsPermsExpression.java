// Stand-in for the OLAP engine's MdxDocsPermsExpression: the engine is not part of this build.
package rallemex.iccube.mdx.parser.ast.expression.authorization;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A parsed document permissions definition: the inherit clause (if any) and the role statements.
 */
public class MdxDocsPermsExpression {

    @Nullable
    private final MdxAuthorizationInheritStatement inherit;
    private final List<MdxAuthorizationDocsPermsStatement> statements;

    public MdxDocsPermsExpression(@Nullable final MdxAuthorizationInheritStatement inherit, final List<MdxAuthorizationDocsPermsStatement> statements) {
        this.inherit = inherit;
        this.statements = statements;
    }

    @Nullable
    public MdxAuthorizationInheritStatement isInherit() {
        return inherit;
    }

    public List<MdxAuthorizationDocsPermsStatement> getStatements() {
        return statements;
    }
}
