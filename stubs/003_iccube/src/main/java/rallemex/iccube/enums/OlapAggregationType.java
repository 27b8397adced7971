// Stand-in for the OLAP engine's OlapAggregationType: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapAggregationType {
    AVG_LEAVES,
    COUNT,
    MAX,
    MIN,
    SUM
}
