// Stand-in for the OLAP engine's OlapResDrillthroughStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

public class OlapResDrillthroughStatementDataSet {
}
