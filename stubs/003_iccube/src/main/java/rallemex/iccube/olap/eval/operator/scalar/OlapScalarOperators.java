// Stand-in for the OLAP engine's OlapScalarOperators: the engine is not part of this build.
package rallemex.iccube.olap.eval.operator.scalar;

public class OlapScalarOperators {
}
