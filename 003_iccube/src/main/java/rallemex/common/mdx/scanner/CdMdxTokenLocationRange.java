package rallemex.common.mdx.scanner;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdErrorLocation;

/**
 * A range [from, to) of characters in an MDX statement (identified by its hash); lineNumber is
 * 1-based.
 */
public record CdMdxTokenLocationRange(String mdxHash, int from, int to, int lineNumber) implements CdErrorLocation {

    @Override
    public String asString(CdBabylonService babylon) {
        return "line " + lineNumber + " [" + from + ".." + to + "]";
    }
}
