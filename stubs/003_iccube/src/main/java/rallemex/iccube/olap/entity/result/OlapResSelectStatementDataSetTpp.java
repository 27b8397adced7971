// Stand-in for the OLAP engine's OlapResSelectStatementDataSetTpp: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

public class OlapResSelectStatementDataSetTpp {
}
