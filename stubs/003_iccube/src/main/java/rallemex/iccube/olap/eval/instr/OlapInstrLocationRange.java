// Stand-in for the OLAP engine's OlapInstrLocationRange: the engine is not part of this build.
package rallemex.iccube.olap.eval.instr;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdErrorLocation;

/**
 * The range [from, to) of characters of an MDX statement (identified by its hash) of an
 * instruction; lineNumber is 1-based.
 */
public record OlapInstrLocationRange(String mdxHash, int from, int to, int lineNumber) implements CdErrorLocation {

    @Override
    public String asString(final CdBabylonService babylon) {
        return "line " + lineNumber + " [" + from + ".." + to + "]";
    }
}
