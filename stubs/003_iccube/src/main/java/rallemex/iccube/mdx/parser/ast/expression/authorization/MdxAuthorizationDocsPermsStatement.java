// Stand-in for the OLAP engine's MdxAuthorizationDocsPermsStatement: the engine is not part of this build.
package rallemex.iccube.mdx.parser.ast.expression.authorization;

/**
 * A role's access (read or write) in a document permissions definition.
 */
public class MdxAuthorizationDocsPermsStatement {

    private final String roleName;
    private final boolean write;

    public MdxAuthorizationDocsPermsStatement(final String roleName, final boolean write) {
        this.roleName = roleName;
        this.write = write;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isWrite() {
        return write;
    }
}
