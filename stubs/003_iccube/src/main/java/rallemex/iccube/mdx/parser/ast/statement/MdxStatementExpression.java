// Stand-in for the OLAP engine's MdxStatementExpression: the engine is not part of this build.
package rallemex.iccube.mdx.parser.ast.statement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A parsed SELECT statement: its cube and the measures it names. Only the engine's parser
 * (not part of this build) creates them.
 */
public interface MdxStatementExpression {

    @Nullable
    String extractCube();

    List<String> extractMeasures();
}
