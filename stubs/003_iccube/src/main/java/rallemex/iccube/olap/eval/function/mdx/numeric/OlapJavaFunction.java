// Stand-in for the OLAP engine's OlapJavaFunction: the engine is not part of this build.
package rallemex.iccube.olap.eval.function.mdx.numeric;

public class OlapJavaFunction {
}
