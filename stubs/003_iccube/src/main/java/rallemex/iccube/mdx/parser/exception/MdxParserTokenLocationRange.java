// Stand-in for the OLAP engine's MdxParserTokenLocationRange: the engine is not part of this build.
package rallemex.iccube.mdx.parser.exception;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdErrorLocation;

/**
 * A range [from, to) of characters of an MDX statement (identified by its hash) where parsing
 * failed; lineNumber is 1-based.
 */
public record MdxParserTokenLocationRange(String mdxHash, int from, int to, int lineNumber) implements CdErrorLocation {

    @Override
    public String asString(final CdBabylonService babylon) {
        return "line " + lineNumber + " [" + from + ".." + to + "]";
    }
}
