// Stand-in for the OLAP engine's MdxParser: the engine is not part of this build.
package rallemex.iccube.mdx.parser;

import java.util.Collections;

import rallemex.iccube.mdx.parser.ast.expression.authorization.MdxDocsPermsExpression;
import rallemex.iccube.mdx.parser.exception.MdxParserException;

/**
 * The MDX parser is not part of this build: an empty text is an empty definition, any other text
 * is refused with a parser error that says so.
 */
public final class MdxParser {

    public static final String NOT_AVAILABLE = "the MDX parser is not part of this build";

    private MdxParser() {
    }

    public static MdxDocsPermsExpression parseDocsPerms(final MdxParsingContext context, final String mdx, final String mdxHash)
        throws MdxParserException {
        if (mdx.isBlank()) {
            return new MdxDocsPermsExpression(null, Collections.emptyList());
        }
        throw new MdxParserException(NOT_AVAILABLE);
    }
}
