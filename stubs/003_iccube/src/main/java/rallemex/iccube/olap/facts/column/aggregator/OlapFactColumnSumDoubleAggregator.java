// Stand-in for the OLAP engine's OlapFactColumnSumDoubleAggregator: the engine is not part of this build.
package rallemex.iccube.olap.facts.column.aggregator;

public final class OlapFactColumnSumDoubleAggregator {

    /**
     * The summation algorithm (set at server start from the configuration).
     */
    public static volatile String SUM_ALGO = "default";

    private OlapFactColumnSumDoubleAggregator() {
    }
}
