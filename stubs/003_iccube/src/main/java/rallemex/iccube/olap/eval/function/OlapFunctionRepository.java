// Stand-in for the OLAP engine's OlapFunctionRepository: the engine is not part of this build.
package rallemex.iccube.olap.eval.function;

public class OlapFunctionRepository {
}
