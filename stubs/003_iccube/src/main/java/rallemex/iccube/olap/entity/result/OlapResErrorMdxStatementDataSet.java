// Stand-in for the OLAP engine's OlapResErrorMdxStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

public class OlapResErrorMdxStatementDataSet {
}
