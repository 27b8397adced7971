// Stand-in for the OLAP engine's OlapInstrLocationRanges: the engine is not part of this build.
package rallemex.iccube.olap.eval.instr;

import java.util.List;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdErrorLocation;

/**
 * Several ranges of an MDX statement (identified by its hash).
 */
public record OlapInstrLocationRanges(String mdxHash, List<OlapInstrLocationRange> ranges) implements CdErrorLocation {

    public List<OlapInstrLocationRange> getRanges() {
        return ranges;
    }

    @Override
    public int lineNumber() {
        return ranges.isEmpty() ? -1 : ranges.get(0).lineNumber();
    }

    @Override
    public String asString(final CdBabylonService babylon) {
        final StringBuilder sb = new StringBuilder();
        for (final OlapInstrLocationRange range : ranges) {
            sb.append(sb.length() > 0 ? ", " : "").append(range.asString(babylon));
        }
        return sb.toString();
    }
}
