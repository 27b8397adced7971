// Stand-in for the OLAP engine's OlapResStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

public class OlapResStatementDataSet {
}
