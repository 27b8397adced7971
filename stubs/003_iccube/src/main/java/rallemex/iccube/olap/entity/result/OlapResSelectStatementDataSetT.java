// Stand-in for the OLAP engine's OlapResSelectStatementDataSetT: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

public class OlapResSelectStatementDataSetT {
}
